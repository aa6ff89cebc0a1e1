package it.teltator.teltator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Avvio dell'app. Qui l'host Android è Robolectric: lancia l'activity launcher del manifest, passa
 * da MainActivity al render come fa l'utente e salva ogni schermata in target/ (schermata-main.png,
 * schermata-render.png). Si lancia con: mvn -q test -Dtest=Avvio
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {

    /** Lancia l'activity launcher del manifest, come fa Android. */
    static Activity lancia() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent lancio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> classe =
                Class.forName(lancio.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(classe, lancio).setup().get();
    }

    /** Dalla home, il bottone Render: apre l'activity che esso avvia. */
    static Activity apriRender(Activity home) {
        home.findViewById(R.id.btApriRender).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(RenderActivity.class, intent).setup().get();
    }

    @Test
    public void avvia() throws Exception {
        Activity home = lancia();
        salva(home, "main");
        salva(apriRender(home), "render");
    }

    private static void salva(Activity activity, String nome) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap schermata = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(schermata));
        try (FileOutputStream fos = new FileOutputStream("target/schermata-" + nome + ".png")) {
            schermata.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
