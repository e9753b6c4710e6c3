/*
 * One instance per Engine, refilled in place on each update and passed to the listener.
 */
package com.valdatia.soundplayer.engine;

/**
 * What the player shows while a sound plays: the progress from 0 to 1, speed (km/h), rpm and gear.
 */
public class EngineState {
    public float progress;
    public float leftValue;
    public float rightValue;
    public char gear = 'P';
}
