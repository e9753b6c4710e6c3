/*
 * Replaces the native asset listing for SDK 35 and up. It takes the older shadow's list, keeps
 * each name up to its first slash, and drops repeats while keeping the order in which names first
 * appear.
 */
package com.valdatia.soundplayer;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Host fix, not app code: Robolectric's AssetManager.list names each file of a subfolder with its
 * folder ("m2/m2-text.txt"), where Android names each subfolder once ("m2").
 */
@Implements(value = AssetManager.class, minSdk = 35)
public class AssetListShadow extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        // "m2/m2-text.txt" and a second file of m2 both become "m2", which is stored once.
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) names.add(name.split("/")[0]);
        return names.toArray(new String[0]);
    }
}
