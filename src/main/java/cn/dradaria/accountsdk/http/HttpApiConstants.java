package cn.dradaria.accountsdk.http;

/** Account server addresses, one per server environment; each follows the base URL "appstore.base.url" when it is set. */
public interface HttpApiConstants {
    String URL_DOMAIN_RELEASE = System.getProperty("appstore.base.url", "https://account.server.vendor.example/") + "account";
    String URL_DOMAIN_TEST = System.getProperty("appstore.base.url", "https://account-test.server.vendor.example/") + "account";
    String URL_DOMAIN_DEV = System.getProperty("appstore.base.url", "https://account-dev.server.vendor.example/") + "account";
}
