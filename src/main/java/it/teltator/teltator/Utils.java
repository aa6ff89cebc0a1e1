package it.teltator.teltator;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    /**
     * Scrive il bitmap come file PNG nel percorso dato; se il file non si scrive lancia
     * IllegalStateException.
     */
    public static void savePic(Bitmap bitmap, String percorso) {
        try (FileOutputStream fos = new FileOutputStream(percorso)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);//salvo in png
        } catch (IOException e) {
            throw new IllegalStateException("salvataggio non riuscito: " + percorso, e);
        }
    }
}
