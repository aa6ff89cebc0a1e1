/*
 * Robolectric tests that drive RenderActivity through its views, as a user would. They click
 * buttons and send touches to imageView1, then check visibility, bitmap pixels, the points list,
 * toasts and saved files. Before every test, apri builds a fresh activity by going from the
 * launcher through the home button. That makes each test start from the same state. Helpers
 * combine into scenarios: traccia draws a rectangle path, and poligonoCon also closes it into a
 * polygon and picks a product from the list.
 */
package it.teltator.teltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RenderActivityTest {

    /**
     * The buttons that the btMenu toggle shows and hides together; btMenu itself is not listed
     * because it stays on screen.
     */
    private static final int[] MENU = {R.id.btHome, R.id.btProdotti, R.id.btFoto, R.id.btRender,
            R.id.btProspettiva, R.id.btSalva};
    /**
     * The tests read the fields points, bitmapDraw and listaImg directly, so those fields must
     * stay visible to this package.
     */
    private RenderActivity render;

    @Before
    public void apri() throws Exception {
        // Going through the launcher intent and the home button also checks that this path really
        // reaches RenderActivity.
        render = (RenderActivity) Avvio.apriRender(Avvio.lancia());
    }

    /**
     * Clicks run in argument order, and the order matters because btMenu toggles: btMenu,
     * btRender, btMenu leaves the menu open.
     */
    private void click(int... ids) {
        for (int id : ids) {
            render.findViewById(id).performClick();
        }
    }

    /**
     * A single-pointer event with downTime and eventTime 0. The result says whether the view
     * consumed the event, and tocchiIgnoratiDopoIlPoligono relies on that.
     */
    private boolean tocca(int azione, float x, float y) {
        return render.findViewById(R.id.imageView1).dispatchTouchEvent(MotionEvent.obtain(0, 0, azione, x, y, 0));
    }

    /** Dal pannello Render, un rettangolo da (100, 100) a (1000, 700) con un trascinamento. */
    private void traccia() {
        click(R.id.btMenu, R.id.btRender);
        tocca(MotionEvent.ACTION_DOWN, 100, 100);
        tocca(MotionEvent.ACTION_MOVE, 1000, 100);
        tocca(MotionEvent.ACTION_MOVE, 1000, 700);
        // Each of the four events is expected to add a point, so points holds 4 afterwards.
        tocca(MotionEvent.ACTION_UP, 100, 700);
    }

    private int visibilita(int id) {
        return render.findViewById(id).getVisibility();
    }

    private Bitmap immagine(int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable type makes the cast
        // throw and the test fail.
        return ((BitmapDrawable) ((ImageView) render.findViewById(id)).getDrawable()).getBitmap();
    }

    private Bitmap risorsa(int id) {
        // Decodes a fresh copy on each call; callers compare content with sameAs or getPixel,
        // never identity.
        return BitmapFactory.decodeResource(render.getResources(), id);
    }

    private File cartellaRender() {
        // The public Downloads folder on Robolectric's emulated storage; salvaIlRenderInPng
        // expects exactly one file here.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "render_teltator");
    }

    private void poligonoCon(int prodotto) {
        traccia();
        // btPoligono closes the path, then the menu is reopened to reach the product list.
        click(R.id.btPoligono, R.id.btMenu, R.id.btProdotti);
        scegliProdotto(prodotto);
    }

    private void scegliProdotto(int posizione) {
        ListView lista = render.findViewById(R.id.documentiListView);
        // Builds the row view and passes the position as both position and id, so the list's click
        // listener fires as it would on a tap.
        lista.performItemClick(lista.getAdapter().getView(posizione, null, lista), posizione, posizione);
    }

    @Test
    public void avvioMostraSoloIlMenuEChiedeIlPermesso() {
        assertEquals(RenderActivity.class.getName(),
                render.getIntent().getComponent().getClassName());
        assertTrue(render.findViewById(R.id.btMenu).isShown());
        for (int id : new int[]{R.id.btHome, R.id.btProdotti, R.id.btFoto, R.id.btRender, R.id.btProspettiva,
                R.id.btSalva, R.id.btProspettivaNor, R.id.btProspettivaInv, R.id.btProspettivaSin,
                R.id.btProspettivaDes, R.id.btPoligono, R.id.btCestino, R.id.documentiListView}) {
            assertFalse(render.findViewById(id).isShown());
        }
        // The write-storage permission must already be requested at startup, before any button is
        // pressed.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(render).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void menuSiApreESiChiude() {
        // btRender hides the menu and the third click reopens it, which tests reopening with the
        // Render panel already visited.
        click(R.id.btMenu, R.id.btRender, R.id.btMenu);
        for (int id : MENU) {
            assertEquals(View.VISIBLE, visibilita(id));
        }
        assertEquals(View.GONE, visibilita(R.id.LLRender));
        assertEquals(View.GONE, visibilita(R.id.LLProspettiva));
        // Compared by pixels, since the drawable instances differ.
        assertTrue(immagine(R.id.btMenu).sameAs(risorsa(R.drawable.bt_chiudi)));
        click(R.id.btMenu);
        for (int id : MENU) {
            assertEquals(View.GONE, visibilita(id));
        }
        assertTrue(immagine(R.id.btMenu).sameAs(risorsa(R.drawable.bt_apri)));
    }

    @Test
    public void homeApreMainActivity() {
        click(R.id.btMenu, R.id.btHome);
        assertEquals(MainActivity.class.getName(),
                shadowOf(render).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fotoScelta() throws Exception {
        click(R.id.btMenu, R.id.btFoto);
        // The captured intent is reused below to deliver results back through receiveResult.
        Intent scelta = shadowOf(render).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, scelta.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scelta.getData());

        // A cancelled pick must leave imageViewBG without a drawable.
        shadowOf(render).receiveResult(scelta, Activity.RESULT_CANCELED, null);
        assertNull(((ImageView) render.findViewById(R.id.imageViewBG)).getDrawable());

        // A 4x4 red PNG in the cache directory, passed as a file Uri; pixel (1, 1) lies inside it.
        File foto = new File(render.getCacheDir(), "foto.png");
        Bitmap rossa = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        rossa.eraseColor(Color.RED);
        try (FileOutputStream fos = new FileOutputStream(foto)) {
            rossa.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        shadowOf(render).receiveResult(scelta, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        assertEquals(Color.RED, immagine(R.id.imageViewBG).getPixel(1, 1));
    }

    @Test
    public void renderMostraIlPannelloDelTracciato() {
        click(R.id.btMenu, R.id.btRender);
        assertEquals(View.VISIBLE, visibilita(R.id.LLRender));
        assertEquals(View.VISIBLE, visibilita(R.id.imageView1));
        assertEquals(View.GONE, visibilita(R.id.btHome));
        assertTrue(immagine(R.id.btMenu).sameAs(risorsa(R.drawable.bt_apri)));
    }

    @Test
    public void tracciaConTrascinamentoETocchi() {
        traccia();
        assertEquals(4, render.points.size());
        // (500, 100) lies on the drag from (100, 100) to (1000, 100), and (1000, 400) lies on the
        // one from (1000, 100) to (1000, 700).
        assertEquals(Color.GREEN, render.bitmapDraw.getPixel(500, 100));
        assertEquals(Color.GREEN, render.bitmapDraw.getPixel(1000, 400));
        // un tocco separato unisce l'ultimo punto con un segmento
        tocca(MotionEvent.ACTION_DOWN, 100, 100);
        RenderActivity.Point ultimo = render.points.get(render.points.size() - 1);
        assertEquals(100, ultimo.X);
        assertEquals(100, ultimo.Y);
        // (100, 400) lies between (100, 700) and the new point (100, 100), so the tap drew the
        // joining segment.
        assertEquals(Color.GREEN, render.bitmapDraw.getPixel(100, 400));
    }

    @Test
    public void poligonoRiempitoDiVerde() {
        traccia();
        click(R.id.btPoligono);
        Bitmap maschera = immagine(R.id.ivMaschera);
        // (500, 400) is inside the rectangle from 100 to 1000 and 100 to 700; (50, 50) is outside
        // to the left and above, and (500, 750) is below it.
        assertEquals(risorsa(R.drawable.bg_verde).getPixel(0, 0), maschera.getPixel(500, 400));
        assertEquals(Color.TRANSPARENT, maschera.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, maschera.getPixel(500, 750));
        assertEquals(View.VISIBLE, visibilita(R.id.ivMaschera));
        assertEquals(View.GONE, visibilita(R.id.LLRender));
    }

    @Test
    public void cestinoRicominciaIlTracciato() {
        traccia();
        click(R.id.btPoligono, R.id.btCestino);
        assertEquals(0, render.points.size());
        // The trash also clears the drawn bitmap, and touches are accepted again afterwards.
        assertEquals(Color.TRANSPARENT, render.bitmapDraw.getPixel(500, 100));
        assertTrue(tocca(MotionEvent.ACTION_DOWN, 200, 200));
        assertEquals(1, render.points.size());
    }

    @Test
    public void listaProdotti() {
        click(R.id.btMenu, R.id.btProdotti);
        assertEquals(View.VISIBLE, visibilita(R.id.slideMenu));
        ListView lista = render.findViewById(R.id.documentiListView);
        // The product list has 26 entries.
        assertEquals(26, lista.getAdapter().getCount());
        View riga = lista.getAdapter().getView(3, null, lista);
        assertEquals("Cracovia Terra Bruciata", ((TextView) riga.findViewById(R.id.txt)).getText().toString());
        assertTrue(((BitmapDrawable) ((ImageView) riga.findViewById(R.id.img)).getDrawable()).getBitmap()
                .sameAs(risorsa(R.drawable.ico_cracovia)));
        // la riga 20 applica saint_florent16x32_90, e il nome deve dirlo
        assertEquals(R.drawable.saint_florent16x32_90, (int) render.listaImg[20]);
        // The icon in listaImg and the row text at the same position must describe the same
        // product.
        riga = lista.getAdapter().getView(20, null, lista);
        assertEquals("S.Florent 16x32 90\u00b0", ((TextView) riga.findViewById(R.id.txt)).getText().toString());
        click(R.id.btProdotti);
        assertEquals(View.GONE, visibilita(R.id.slideMenu));
    }

    @Test
    public void prodottoRiempieIlPoligono() {
        poligonoCon(4);
        Bitmap maschera = immagine(R.id.ivMaschera);
        // la texture, ingrandita due volte da (-400, -800), è un triangolo sotto la diagonale
        assertEquals(risorsa(R.drawable.listone).getPixel(0, 799), maschera.getPixel(300, 600));
        // (900, 150) is inside the rectangle but above the diagonal; (50, 600) is outside the
        // rectangle.
        assertEquals(Color.TRANSPARENT, maschera.getPixel(900, 150));
        assertEquals(Color.TRANSPARENT, maschera.getPixel(50, 600));
        // Choosing a product closes the slide menu.
        assertEquals(View.GONE, visibilita(R.id.slideMenu));
    }

    @Test
    public void prospettivaSpostaGliAngoliSuperiori() {
        poligonoCon(4);
        click(R.id.btMenu, R.id.btProspettiva);
        assertEquals(View.VISIBLE, visibilita(R.id.LLProspettiva));
        // btProspettiva hides itself while its panel is open.
        assertEquals(View.GONE, visibilita(R.id.btProspettiva));
        int colore = risorsa(R.drawable.listone).getPixel(0, 799);
        // (600, 216) sta appena sotto la diagonale, (600, 184) appena sopra
        assertEquals(colore, immagine(R.id.ivMaschera).getPixel(600, 216));
        assertEquals(Color.TRANSPARENT, immagine(R.id.ivMaschera).getPixel(600, 184));
        // Nor e Sin spostano in dentro o a sinistra l'angolo in alto a sinistra: la diagonale scende;
        // Inv e Des lo spostano in fuori o a destra: la diagonale sale. Ogni coppia si annulla.
        int[][] prove = {{R.id.btProspettivaNor, R.id.btProspettivaInv}, {R.id.btProspettivaSin, R.id.btProspettivaDes}};
        // Trace for each pair: the first click moves the corner so that (600, 216) clears. Two
        // clicks of the opposite button undo that and go one step further, so (600, 184) fills.
        // One last click of the first button restores the start, so the next pair begins from the
        // same geometry.
        for (int[] coppia : prove) {
            click(coppia[0]);
            assertEquals(Color.TRANSPARENT, immagine(R.id.ivMaschera).getPixel(600, 216));
            click(coppia[1], coppia[1]);
            assertEquals(colore, immagine(R.id.ivMaschera).getPixel(600, 184));
            click(coppia[0]);
        }
    }

    @Test
    public void salvaIlRenderInPng() {
        click(R.id.btMenu, R.id.btSalva);
        File cartella = cartellaRender();
        File[] salvati = cartella.listFiles();
        // listFiles returns null when the folder does not exist, so this line also fails if the
        // save created no folder.
        assertEquals(1, salvati.length);
        // The name is Image- followed by digits, with a .png extension.
        assertTrue(salvati[0].getName().matches("Image-\\d+\\.png"));
        BitmapFactory.Options formato = new BitmapFactory.Options();
        Bitmap png = BitmapFactory.decodeFile(salvati[0].getPath(), formato);
        // The decoder's MIME type confirms the content is PNG, not only the extension.
        assertEquals("image/png", formato.outMimeType);
        View stampabile = render.findViewById(R.id.viewStampabile);
        // The saved image must match the size of viewStampabile.
        assertEquals(stampabile.getWidth(), png.getWidth());
        assertEquals(stampabile.getHeight(), png.getHeight());
        assertEquals("Screenshot Salvato", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salvataggioNonRiuscito() throws Exception {
        File cartella = cartellaRender();
        // Creates Downloads first, so that createNewFile can succeed.
        cartella.getParentFile().mkdirs();
        assertTrue(cartella.createNewFile()); // un file col nome della cartella: il PNG non si scrive
        click(R.id.btMenu, R.id.btSalva);
        assertEquals("Salvataggio non riuscito", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void poligonoSenzaTracciato() {
        // btPoligono with no traced points only shows a warning.
        click(R.id.btMenu, R.id.btRender, R.id.btPoligono);
        assertEquals("Attenzione! per tracciare un poligono crea prima un tracciato", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibilita(R.id.ivMaschera));
    }

    @Test
    public void prodottoSenzaPoligono() {
        click(R.id.btMenu, R.id.btProdotti);
        scegliProdotto(4);
        assertEquals("Attenzione! prima di selezionare il materiale devi creare un tracciato",
                ShadowToast.getTextOfLatestToast());
        // The mask still holds bg_verde while it stays hidden.
        assertTrue(immagine(R.id.ivMaschera).sameAs(risorsa(R.drawable.bg_verde)));
        assertEquals(View.GONE, visibilita(R.id.ivMaschera));
    }

    @Test
    public void tocchiIgnoratiDopoIlPoligono() {
        traccia();
        click(R.id.btPoligono);
        // After the polygon, touches are not consumed and points keeps its 4 entries.
        assertFalse(tocca(MotionEvent.ACTION_DOWN, 300, 300));
        assertEquals(4, render.points.size());
    }
}
