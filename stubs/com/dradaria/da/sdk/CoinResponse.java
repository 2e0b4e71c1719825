// Stand-in for the points tracking SDK: the reply of its coin (points) service; only its name is used here.
package com.dradaria.da.sdk;

/** Reply of the coin service; the tracker uses its name as log tag. */
public class CoinResponse {
}
