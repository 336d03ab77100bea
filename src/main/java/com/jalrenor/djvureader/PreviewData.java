/*
 * Cache entry for one preview bitmap, stored in the map under "preview" as JPEG bytes encoded to a
 * Base64 string and decoded back on read.
 */
package com.jalrenor.djvureader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.jalrenor.storage.CacheItem;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class PreviewData extends CacheItem {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void writeTo(Map<String, Object> targetMap) {
        // A null bitmap or a failed compression throws inside the try and is swallowed, which
        // leaves the map without a "preview" key.
        try (
                ByteArrayOutputStream os = new ByteArrayOutputStream()
        ) {
            // Quality 97 out of 100. JPEG keeps no alpha channel, so transparency does not survive
            // the round trip.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 97, os);
            byte[] bytes = os.toByteArray();
            String data = Base64.encodeToString(bytes, Base64.DEFAULT);
            targetMap.put("preview", data);
        } catch (Exception ignored) {
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void readFrom(Map<String, Object> sourceMap) {
        String data = (String) sourceMap.get("preview");
        if (data != null) {
            // The same flag writeTo encodes with.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // Bytes that cannot be decoded make decodeByteArray return null.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
