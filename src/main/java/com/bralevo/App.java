/*
 * Sets up the app once per process, in a fixed order. The context is stored first, because
 * getContext serves it to the static helpers. The call ways and the image loader start next. The
 * database copy runs last, synchronously on the main thread.
 */
package com.bralevo;

import android.app.Application;
import android.content.Context;

import com.elvevo.CallWayMarker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The start: keeps the application context for the static helpers, initialises the call ways
 * and the image loader, and puts the number-location database where ContactDetailActivity reads it.
 */
public class App extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        CallWayMarker.INSTANCE.init(this, getString(R.string.package_id));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        copyAddressDb();
    }

    private void copyAddressDb() {
        File db = new File("/data/data/" + getPackageName() + "/databases/address.db");
        // A file that is already there is kept as it is, so the asset is copied only when the file
        // is absent, as on a first start.
        if (db.exists()) {
            return;
        }
        db.getParentFile().mkdirs();
        try (InputStream in = getAssets().open("address.db"); OutputStream out = new FileOutputStream(db)) {
            byte[] buffer = new byte[8192];
            int read;
            // The loop ends when read returns -1 at the end of the stream. Only the bytes actually
            // read are written, so a final partial buffer adds no extra bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
