package it.teltator.teltator;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    /**
     * Scrive il bitmap come file PNG nel percorso dato.
     */
    public static void savePic(Bitmap bitmap, String percorso) {
        try (FileOutputStream fos = new FileOutputStream(percorso)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);//salvo in png
        } catch (IOException e) {
            Log.e("Utils", "salvataggio non riuscito: " + percorso, e);
        }
    }
}
