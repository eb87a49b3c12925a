package com.nokia.mid.ui;

/** Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the game calls none of its members. */
public interface DirectGraphics {
}
