// Stand-in for the mini-game SDK: the view side of a card on a cube page.
package com.cmcm.cmgame.cube;

/** Marks a card view that a BasePresenter drives. */
public interface CubeView {
}
