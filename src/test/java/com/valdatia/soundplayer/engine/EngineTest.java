/*
 * Feeds progress values straight into Engine.update, with rows taken from the bundled m4 pack, and
 * records what the listener receives.
 */
package com.valdatia.soundplayer.engine;

import static org.junit.Assert.assertEquals;

import com.valdatia.soundplayer.SPAPP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    @Test
    public void rowFollowsProgressAndTheEndTakesTheLastRow() {
        List<String> shown = new ArrayList<>();
        Engine engine = new Engine(SPAPP.getCatalog().findPack("m4"), new Engine.EngineListener() {
            @Override
            public void onEngineUpdate(EngineState state) {
                shown.add(state.leftValue + ";" + state.rightValue + ";" + state.gear);
            }

            @Override
            public void reset() {
            }
        });
        // The rows are set directly, so no sound is prepared or played.
        engine.rows = SPAPP.getCatalog().findPack("m4").getDatenCsv();
        engine.update(0f);
        engine.update(0.99f);
        // A progress of 1 gives index rows.length, which is clamped to the last row; 0.99 reaches
        // that row too only while m4 has at most 100 rows.
        engine.update(1f);
        assertEquals(List.of("0.0;900.0;N", "270.0;7600.0;5", "270.0;7600.0;5"), shown);
    }
}
