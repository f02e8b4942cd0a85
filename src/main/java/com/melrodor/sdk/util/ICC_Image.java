/*
 * Turns a base64 text asset into a gallery picture. getBase64StrForAssets reads the asset as UTF-8
 * text, and savePicture decodes it to a Bitmap, inserts it through MediaStore and broadcasts a
 * media-scan request.
 */
package com.melrodor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

public class ICC_Image {

    public static boolean savePicture(Context context) {
        String base64Img = getBase64StrForAssets(context, "guestImg.txt");
        // Text up to the first comma is dropped, which skips a prefix like data:image/png;base64,;
        // with no comma, indexOf gives -1 and the whole string is decoded.
        byte[] imgByte = Base64.decode(base64Img.substring(base64Img.indexOf(",") + 1, base64Img.length()), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
        // The current Date text plus .jpg is used as both the title and the description of the
        // inserted image.
        String date = new Date().toString() + ".jpg";
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, date, date);
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File file = new File(path, date);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        // Success means only that insertImage returned a URI.
        return url != null;
    }

    public static String getBase64StrForAssets(Context context,String assetsName){
        try (InputStream inputStream = context.getAssets().open(assetsName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            while (true) {
                // Reads 4096-byte chunks until read returns -1, then decodes once so multibyte
                // UTF-8 characters split across chunks stay intact.
                int len = inputStream.read(bytes, 0, bytes.length);
                if (len <= 0) {
                    break;
                }
                out.write(bytes, 0, len);
            }
            return out.toString("utf-8");
        }
        catch (Exception e){
            ICC_Logger.error(String.format("-- Assets %s not found", assetsName));
        }
        return null;
    }

}
