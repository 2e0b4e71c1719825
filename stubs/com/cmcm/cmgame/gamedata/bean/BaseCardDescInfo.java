// Stand-in for the mini-game SDK: base of the data of one card (parsed with Gson).
package com.cmcm.cmgame.gamedata.bean;

/** Common type of the card data kept in CubeDataCache. */
public class BaseCardDescInfo {
}
