package cn.dradaria.accountsdk.http;

/** Account server addresses, one per server environment. */
public interface HttpApiConstants {
    String URL_DOMAIN_RELEASE = "https://account.server.vendor.example";
    String URL_DOMAIN_TEST = "https://account-test.server.vendor.example";
    String URL_DOMAIN_DEV = "https://account-dev.server.vendor.example";
}
