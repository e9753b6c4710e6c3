/*
 * Stream with no bytes: every read returns -1 at once. It stands in for an asset that could not be
 * opened, so readers see an empty file.
 */
package com.valdatia.soundplayer.b;

import java.io.InputStream;

/**
 * Leere Datei für nicht gefundene Information
 *
 */


class EmptyInputStream extends InputStream {
    final CarSoundPack car;

    EmptyInputStream(CarSoundPack car) {
        this.car = car;
    }

    @Override
    public int read() {
        return -1;
    }
}
