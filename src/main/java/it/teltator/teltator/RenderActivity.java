/*
 * Lets the user trace an outline with a finger, turn it into a filled polygon, and fill that
 * polygon with a paving texture that can be tilted in perspective over a photo picked from the
 * gallery, then save the composition as a PNG. Touch events add points to the shared points list
 * and draw green segments into a screen-sized bitmap. creaPoligono turns the list into a black
 * path and uses it with DST_IN to cut out the enlarged texture shown by ivMaschera. The flag
 * tracciatoCreato splits the two phases: while it is false, touches trace and products are
 * refused; creaPoligono sets it to true and cancellaTracciato sets it back to false. The
 * perspective buttons move two corners stored in fields, warp the texture again from its resource,
 * and re-run creaPoligono with the same points.
 */
package it.teltator.teltator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RenderActivity extends AppCompatActivity
{
    //var


        //inizio rendercanvas
        float newx;
        float newy;
        /**
         * Last traced position. Each touch event draws a segment from (oldx, oldy) to (newx, newy)
         * and then moves old to new, so consecutive events form one connected line.
         */
        float oldx;
        float oldy;
        /**
         * Stays true until the first ACTION_DOWN of a trace, which only records the start point
         * and draws nothing. cancellaTracciato sets it back to true.
         */
        public boolean isFirstTouch = true;

        /**
         * Trace layer: canvas draws into bitmapDraw, which imageView displays. onCreate and
         * cancellaTracciato both rebuild all three at display size with a 4-pixel green stroke.
         */
        Paint paint;
        Bitmap bitmapDraw;
        Canvas canvas;

        /**
         * Shows the trace bitmap. It starts GONE and only the render button makes it visible, so
         * tracing can begin only after that button is pressed.
         */
        ImageView imageView;
        //lista punti
        List<Point> points = new ArrayList<Point>();
        //point class
        class Point {
            /**
             * Pixel coordinates in imageView's space; the int cast drops the fraction of the event
             * coordinates.
             */
            int X;
            int Y;
        }
        //fine rendercanvas




        Integer dimensioneQuadrato;


        //bottoni menu drawer
        public ListView documentiListView;
        /**
         * Mirrors whether slideMenu is visible. btProdotti and applicaProdotto both flip it
         * together with the visibility, so the flag and the view stay in step.
         */
        public Boolean menuDocumentiAperto;
        /**
         * True while the six menu buttons are visible. btRender and btProspettiva set it to false
         * when they hide the buttons.
         */
        public Boolean menuAperto;
        public Boolean tracciatoCreato;
        //valori sponde
        private float BASSX = (float) 0.0;
        private float BASSY = (float) 0.0;
        private float BASIX = (float) 0.0;
        private float BASIY = (float) 0.0;
        private float BADSX = (float) 0.0;
        private float BADSY = (float) 0.0;
        private float BADIX = (float) 0.0;
        private float BADIY = (float) 0.0;

        /**
         * Source corners for the warp. They are set once in onCreate to the same rectangle and not
         * written again, so every warp maps the untouched texture rectangle onto the current
         * working corners.
         */
        private float OBASSX = (float) 0.0;
        private float OBASSY = (float) 0.0;
        private float OBASIX = (float) 0.0;
        private float OBASIY = (float) 0.0;
        private float OBADSX = (float) 0.0;
        private float OBADSY = (float) 0.0;
        private float OBADIX = (float) 0.0;
        private float OBADIY = (float) 0.0;
        /**
         * Drawable resource id of the texture to warp. It starts as bg_verde and is replaced by an
         * entry of listaImg when a product is applied.
         */
        Integer risorsaMasselli;
        ImageView imageViewMasselli;
        ImageView imageViewBG;
        /**
         * URI of the last image picked from the gallery, also shown in imageViewBG.
         */
        Uri imageUri;
        private Bitmap bitmapDecodificato;
        /**
         * Request code used to start the picker and matched again in onActivityResult.
         */
        private static final int PICK_IMAGE = 100;


        /**
         * nomiProdotti, listaImg and imageId are parallel arrays of 26 entries. A list position indexes all
         * three, so entries must be added, removed or reordered together. nomiProdotti and imageId feed the
         * list adapter, and listaImg supplies the texture for the same position.
         */
        String[] nomiProdotti = {
                "Bisenzio Fumo di Londra",
                "Bisenzio Terra di Sutri",
                "Cracovia Lucerna",
                "Cracovia Terra Bruciata",
                "Listone",
                "Listone 90°",
                "Londra Antracite",
                "Londra Antracite 90°",
                "Mattoncorte",
                "Mattone",
                "Oslo",
                "Palio Mix",
                "Petragarden",
                "Petranova",
                "Praga Bianco",
                "Praga Grigio",
                "Sampietrino Mix",
                "Sampietrino Nero",
                "S.Florent 16x16",
                "S.Florent 16x32",
                "S.Florent 16x32 90°",
                "Sestino",
                "Varsavia",
                "Veleia",
                "Vienna",
                "Vienna 90°"
        } ;

        Integer[] listaImg= {
                R.drawable.bisenziofumo,
                R.drawable.bisenzioterra,
                R.drawable.cracovialucerna,
                R.drawable.cracoviaterra,
                R.drawable.listone,
                R.drawable.listone90,
                R.drawable.londra,
                R.drawable.londra90,
                R.drawable.mattoncorte,
                R.drawable.mattone,
                R.drawable.oslo,
                R.drawable.palio_mix,
                R.drawable.petragarden,
                R.drawable.petranova,
                R.drawable.praga_bianco,
                R.drawable.praga_grigio,
                R.drawable.sampietrino_mix,
                R.drawable.sampietrino_nero,
                R.drawable.saint_florent16x16,
                R.drawable.saint_florent16x32,
                R.drawable.saint_florent16x32_90,
                R.drawable.sestino,
                R.drawable.varsavia,
                R.drawable.veleia,
                R.drawable.vienna,
                R.drawable.vienna_90

        };

        /**
         * Several positions share an icon (0 and 1, for example), so only the position, not the
         * icon, identifies a product.
         */
        Integer[] imageId = {
                R.drawable.ico_bisenzio,
                R.drawable.ico_bisenzio,
                R.drawable.ico_cracovia,
                R.drawable.ico_cracovia,
                R.drawable.ico_listone,
                R.drawable.ico_listone,
                R.drawable.ico_londra,
                R.drawable.ico_londra,
                R.drawable.ico_mattoncorte,
                R.drawable.ico_mattone,
                R.drawable.ico_oslo,
                R.drawable.ico_palio,
                R.drawable.ico_petragarden,
                R.drawable.ico_petranova,
                R.drawable.ico_praga,
                R.drawable.ico_praga,
                R.drawable.ico_sampietrino,
                R.drawable.ico_sampietrino_nero,
                R.drawable.ico_saint,
                R.drawable.ico_saint,
                R.drawable.ico_saint,
                R.drawable.ico_sestino,
                R.drawable.ico_varsavia,
                R.drawable.ico_veleia,
                R.drawable.ico_vienna,
                R.drawable.ico_vienna

        };
        /**
         * Position of the last tapped list entry. It is null until the first tap, and
         * ApplicaProspettiva unboxes it to index listaImg, so that method can run only after a
         * tap.
         */
        public Integer numeroSceltoAttuale;





    /**
     * Wires every view and listener, hides all panels and overlays, sizes the corner fields from
     * the bg_verde texture, and creates the first empty trace bitmap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call, because the views exist only after the layout is
        // inflated.
        setContentView(R.layout.activity_render);//la prima cosa che viene inizializzata

        //permessi
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//permessi sdk
            // Runtime permissions exist only from API 23 (M); below that level the manifest grant
            // is enough.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {//richiesta di scrittura sull'hd
                requestPermission();
            }
        }
        //bottoni menu*****************************
        menuAperto=false;//menu chiuso
        menuDocumentiAperto=false;
        tracciatoCreato= false; //tracciato non creato
        risorsaMasselli = R.drawable.bg_verde;

        final ImageButton btMenu = findViewById(R.id.btMenu);//bottone menu
        final ImageButton btHome = findViewById(R.id.btHome);//bottone home
        final ImageButton btProdotti = findViewById(R.id.btProdotti);//bottone prodotti
        final ImageButton btFoto = findViewById(R.id.btFoto);//bottone foto
        final ImageButton btRender = findViewById(R.id.btRender);//render
        final ImageButton btProspettiva = findViewById(R.id.btProspettiva);//prospettiva
        final ImageButton btSalva = findViewById(R.id.btSalva);//salva render
        final ImageButton btProspettivaNor = findViewById(R.id.btProspettivaNor);//prospettiva normale
        final ImageButton btProspettivaInv = findViewById(R.id.btProspettivaInv);//prospettiva inversa
        final ImageButton btProspettivaSin = findViewById(R.id.btProspettivaSin);//prospettiva sinistra
        final ImageButton btProspettivaDes = findViewById(R.id.btProspettivaDes);//prospettiva destra
        final ImageButton btPoligono = findViewById(R.id.btPoligono);
        final ImageButton btCestino = findViewById(R.id.btCestino);//dichiaro bottone cestino del tracciato
        final LinearLayout llRender = findViewById(R.id.LLRender);
        final LinearLayout llProspettiva = findViewById(R.id.LLProspettiva);
        final LinearLayout slideMenu = findViewById(R.id.slideMenu);




        //masselli file***************




            final ImageView ivMasselli = findViewById(R.id.imageViewMasselli);//dichiaro lo sfondo dei masselli
            final ImageView ivMaschera = findViewById(R.id.ivMaschera);//dichiaro la maschera
            ivMasselli.setImageResource(R.drawable.bg_verde);//applico lo sfondo dei masselli al background
        // W and H come from the bitmap behind ivMasselli's drawable. The cast requires bg_verde to
        // load as a BitmapDrawable.
        Bitmap bitmapMasselli = ((BitmapDrawable)ivMasselli.getDrawable()).getBitmap();

                int W = bitmapMasselli.getWidth();//larghezza
                int H = bitmapMasselli.getHeight();//altezza

        //spostamenti elastici
        OBASSY = (float)0.0;
        // Source and working corners start equal, so a warp before any perspective click is the
        // identity mapping. With a 1000x800 texture, the corners are (0,0), (0,800), (1000,0) and
        // (1000,800).
        OBASSX = (float)0.0;
        OBASIY = H;
        OBASIX = (float)0.0;
        OBADSY = (float)0.0;
        OBADSX = W;
        OBADIY = H;
        OBADIX = W;
        //spostamenti effettivi
        BASSY = (float)0.0;
        BASSX = (float)0.0;
        BASIY = H;
        BASIX = (float)0.0;
        BADSY = (float)0.0;
        BADSX = W;
        BADIY = H;
        BADIX = W;
        // Side of the square that creaPoligono reads from the mask bitmap and enlarges. It takes
        // the width only, so with W = 1000 the source square is 1000x1000 whatever H is.
        dimensioneQuadrato = W;
        imageView=findViewById(R.id.imageView1);

        //nascondo bottoni all'avvio
        btProdotti.setVisibility(View.GONE);
        // At start only btMenu and the views not listed here stay visible; everything else appears
        // through menu clicks.
        btFoto.setVisibility(View.GONE);
        btHome.setVisibility(View.GONE);
        slideMenu.setVisibility(View.GONE);
        btRender.setVisibility(View.GONE);
        btProspettiva.setVisibility(View.GONE);
        btSalva.setVisibility(View.GONE);
        llRender.setVisibility(View.GONE);
        llProspettiva.setVisibility(View.GONE);
        ivMasselli.setVisibility(View.GONE);
        ivMaschera.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The trace bitmap takes the full display size in pixels, so a stroke anywhere on the
        // display fits inside it.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);//dichiaro il display metrics

        float height = displayMetrics.heightPixels;//altezza
        float width = displayMetrics.widthPixels;//larghezza


        bitmapDraw = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapDraw);
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4);

        // Later drawing goes into the same bitmap through canvas, so each change needs only
        // imageView.invalidate(), not a new setImageBitmap.
        imageView.setImageBitmap(bitmapDraw);
        //fine rendercanvas





        //fine masselli file





        //inizio rendercanvas
                   imageView.setOnTouchListener(new View.OnTouchListener() {

                           @Override
                           public boolean onTouch(View v, MotionEvent event) {

                               // After a polygon exists, the listener returns false and leaves
                               // touches to other views. While tracing it returns true, which is
                               // needed to keep receiving MOVE and UP for the same gesture.
                               if (tracciatoCreato == false ) {
                                   switch (event.getAction()) {
                                       case MotionEvent.ACTION_DOWN:
                                           Point point = new Point();
                                           // The very first touch only sets the start point.
                                           // Drawing needs a previous point, so the first segment
                                           // comes with the next event.
                                           if (isFirstTouch) {
                                               oldx = event.getX();
                                               oldy = event.getY();
                                               point.X = (int) event.getX();
                                               point.Y = (int) event.getY();
                                               points.add(point);
                                               isFirstTouch = false;
                                           } else {
                                               // A later ACTION_DOWN starts a new stroke after a
                                               // lift. The segment from the last ACTION_UP position
                                               // joins the stroke to the earlier trace, so separate
                                               // strokes still form one outline.
                                               newx = event.getX();
                                               newy = event.getY();
                                               canvas.drawLine(oldx, oldy, newx, newy, paint);
                                               oldx = newx;
                                               oldy = newy;
                                               //get coordinates and add to list
                                               points.add(point);
                                               point.X = (int) event.getX();
                                               point.Y = (int) event.getY();
                                               points.add(point);

                                               imageView.invalidate();
                                           }
                                           break;
                                       case MotionEvent.ACTION_MOVE:

                                           // Only the event's latest position is read, not its
                                           // batched historical positions, so one segment and one
                                           // point are added per delivered move.
                                           newx = event.getX();
                                           newy = event.getY();
                                           canvas.drawLine(oldx, oldy, newx, newy, paint);
                                           oldx = newx;
                                           oldy = newy;
                                           //get coordinates and add to list
                                           Point p = new Point();
                                           p.X = (int) event.getX();
                                           p.Y = (int) event.getY();
                                           points.add(p);

                                           imageView.invalidate();

                                           break;
                                       case MotionEvent.ACTION_UP:
                                           // The lift point ends the stroke; oldx and oldy keep it
                                           // so that the next ACTION_DOWN can link to it.
                                           newx = event.getX();
                                           newy = event.getY();
                                           canvas.drawLine(oldx, oldy, newx, newy, paint);
                                           oldx = newx;
                                           oldy = newy;
                                           //get coordinates and add to list
                                           Point p1 = new Point();
                                           p1.X = (int) event.getX();
                                           p1.Y = (int) event.getY();
                                           points.add(p1);

                                           imageView.invalidate();

                                           break;
                                   }
                                   return true;
                               }else {return false;}
                           }});


        //fine rendercanvas




        //**********************
        //inizio menu
        //**********************

        //eventi menu
            //eventi del menu finale***************************************************************

            btHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts MainActivity; no finish() call follows here.
                    Intent intentHome = new Intent(RenderActivity.this, MainActivity.class);
                    startActivity(intentHome);//apro la main activity
                }
            });
            //***********************************
            btFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apriGallery();
                }
            });

            //***********************************salva
            btSalva.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    salvaRender();//al click si salva il render
                }
            });

            //***********************************
            //apre e chiude il menu
            btMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // Closing hides the six menu buttons. Opening also hides the render and
                    // perspective toolbars, so only one panel is shown at a time.
                    if (menuAperto==true){
                        btMenu.setImageResource(R.drawable.bt_apri);
                        btProdotti.setVisibility(View.GONE);
                        btHome.setVisibility(View.GONE);
                        btFoto.setVisibility(View.GONE);
                        btRender.setVisibility(View.GONE);
                        btProspettiva.setVisibility(View.GONE);
                        btSalva.setVisibility(View.GONE);
                        menuAperto=false;
                    }else {
                        btMenu.setImageResource(R.drawable.bt_chiudi);
                        btProdotti.setVisibility(View.VISIBLE);
                        btHome.setVisibility(View.VISIBLE);
                        btFoto.setVisibility(View.VISIBLE);
                        btRender.setVisibility(View.VISIBLE);
                        btProspettiva.setVisibility(View.VISIBLE);
                        btSalva.setVisibility(View.VISIBLE);
                        llRender.setVisibility(View.GONE);
                        llProspettiva.setVisibility(View.GONE);
                        menuAperto=true;
                    }

                }
            });
            //***********************************


            //***********************************
            //bottone prodotti
            btProdotti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                // Flips slideMenu, which holds the product list, using menuDocumentiAperto as the
                // current state.
                if (menuDocumentiAperto==true){

                    slideMenu.setVisibility(View.GONE);

                    menuDocumentiAperto=false;
                }else {

                    slideMenu.setVisibility(View.VISIBLE);

                    menuDocumentiAperto=true;
                }
                }
            });


            //***********************************

            //***********************************
        //bottone render
        btRender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Closes the menu, then shows the render toolbar together with the trace layer.
                btMenu.setImageResource(R.drawable.bt_apri);
                btHome.setVisibility(View.GONE);
                btProdotti.setVisibility(View.GONE);
                btFoto.setVisibility(View.GONE);
                btRender.setVisibility(View.GONE);
                btProspettiva.setVisibility(View.GONE);
                btSalva.setVisibility(View.GONE);
                llRender.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                menuAperto=false;


            }
        });
            //***********************************
            //***********************************
            //bottone poligono
            btPoligono.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    creaPoligono();
                }
            });
            btCestino.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    cancellaTracciato();
                }
            });
            //***********************************
            //bottone prospettive
            btProspettiva.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Closes the menu and shows the perspective toolbar; the polygon, the mask and
                    // the corner fields stay as they are.
                    btMenu.setImageResource(R.drawable.bt_apri);
                    btHome.setVisibility(View.GONE);
                    btProdotti.setVisibility(View.GONE);
                    btFoto.setVisibility(View.GONE);
                    btRender.setVisibility(View.GONE);
                    btProspettiva.setVisibility(View.GONE);
                    btSalva.setVisibility(View.GONE);
                    llProspettiva.setVisibility(View.VISIBLE);
                    menuAperto=false;
                }
            });
            //***********************************

            btProspettivaNor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Narrows and lowers the top edge of the texture, then re-clips it to the
                    // polygon.
                    ApplicaProspettivaNor();
                }
            });
        btProspettivaInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Widens and raises the top edge, undoing one step of the button above.
                ApplicaProspettivaInv();
            }
        });
        btProspettivaSin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shifts both top corners left.
                ApplicaProspettivaSin();
            }
        });

        btProspettivaDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shifts both top corners right.
                ApplicaProspettivaDes();
            }
        });

        //***********************************




            //fine menu prodotti
        CustomList adapter = new CustomList(RenderActivity.this, nomiProdotti, imageId);
        // CustomList gets the names and icons only. A row's position is also the index into
        // listaImg that applicaProdotto uses.
        documentiListView=findViewById(R.id.documentiListView);
        documentiListView.setAdapter(adapter);
        documentiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        //var
                numeroSceltoAttuale= position;
                                        applicaProdotto(position);

            }

            });





        }



    /**
     * A product can be applied only after a polygon exists; otherwise a toast is shown and
     * risorsaMasselli is left unchanged. The slide menu is toggled after each choice, so an open
     * menu closes.
     */
    public void applicaProdotto(int indice) {

        if (tracciatoCreato == true){
        final LinearLayout slideMenu = findViewById(R.id.slideMenu);
        ImageView ivMaschera = findViewById(R.id.ivMaschera);

            ivMaschera.setVisibility(View.VISIBLE);

            risorsaMasselli=listaImg[indice];
            // Warping is skipped only for a non-positive id.
            if (risorsaMasselli>0) {

                ivMaschera.setImageResource(risorsaMasselli);
                // Warps the new texture with the current corners, so a perspective set earlier
                // carries over to a newly chosen product, and then re-clips the texture to the
                // polygon.
                ApplicaProspettiva();




            }
            // Flips the slide menu exactly as btProdotti does, keeping menuDocumentiAperto in step
            // with the visibility.
            if (menuDocumentiAperto==true){

                slideMenu.setVisibility(View.GONE);

                menuDocumentiAperto=false;
            }else {

                slideMenu.setVisibility(View.VISIBLE);

                menuDocumentiAperto=true;
            }
        }else
        {
            Toast.makeText(this,"Attenzione! prima di selezionare il materiale devi creare un tracciato",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    /**
     * Asks only when shouldShowRequestPermissionRationale is false, which is the case on the first
     * request or after the user chose not to be asked again. After a single earlier refusal, no
     * request is made here.
     */
    private void requestPermission(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            boolean shouldProceed=!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);//richiedo il permesso di scrittura
            if (shouldProceed){

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);//se può procede richiede il permesso
            }
        }
    }




    /**
     * A NullPointerException or a file that can't be written during the save stops it, and a
     * toast says that the render was not saved.
     */
    public void salvaRender() {
        try {
            // The PNG goes into a render_teltator folder inside the public Downloads directory,
            // which is created if it is missing.
            String fileDwn = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();//percorso cartella download


            File folderDwnRender = new File(fileDwn + "/render_teltator");//dichiaro la cartella e il nome
            if (!folderDwnRender.exists()) {
                folderDwnRender.mkdirs();//creo la cartella
            }

            Random generator = new Random();//inizializzo il generatore di numeri casuali
            // nextInt(10000) gives 0 to 9999. The loop draws again while Image-<n>.png already
            // exists, so an earlier render is not overwritten.
            int numeroCasuale = generator.nextInt(10000);//il numero casuale sarà minore di 10k
            while (new File(folderDwnRender, "Image-"+numeroCasuale+".png").exists()) {
                numeroCasuale = generator.nextInt(10000);//nome già usato da un render: ne scelgo un altro
            }

            final String percorsoImmagine = fileDwn + "/render_teltator/Image-"+numeroCasuale+".png";//nome del file






            RelativeLayout viewStampabile = findViewById(R.id.viewStampabile);//dichiaro quello che deve essere stampato
            // Building the cache renders the view into a bitmap. What is saved is what that view
            // currently draws.
            viewStampabile.setDrawingCacheEnabled(true);
            viewStampabile.buildDrawingCache();



            Bitmap bitmap = viewStampabile.getDrawingCache();//salvo in cache


            Utils.savePic(bitmap, percorsoImmagine);//salvo il render

            Utils.savePic(bitmap, percorsoImmagine);//salvo il render
            MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().
                            toString()}, new String[]{"image/png"}, null);




            // Asks the media scanner to index the new PNG so gallery apps can list it.
            MediaScannerConnection.scanFile(this, new String[]{fileDwn + "/render_teltator/Image-"+numeroCasuale+".png"}, new String[]{"image/png"}, null);



            // Turning the cache off releases the bitmap it built.
            viewStampabile.setDrawingCacheEnabled(false);






            Toast.makeText(getApplicationContext(), "Screenshot Salvato", Toast.LENGTH_SHORT).show();//conferma salvataggio
        }
        catch(NullPointerException | IllegalStateException e)
        {
            Toast.makeText(getApplicationContext(), "Salvataggio non riuscito", Toast.LENGTH_SHORT).show();

        }
    }

        private void apriGallery(){


            // ACTION_PICK on the external images URI opens an image picker. The choice comes back
            // in onActivityResult under PICK_IMAGE.
            Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(gallery, PICK_IMAGE);

        }

    /**
     * Reloads the chosen texture and maps it with a four-point perspective from the untouched
     * rectangle to the current corners. The result goes into a square bitmap as wide as the
     * display, and creaPoligono then clips it. Unlike the four buttons, it moves no corner.
     */
    private void ApplicaProspettiva() {

        ImageView ivMaschera = findViewById(R.id.ivMaschera);

        risorsaMasselli=listaImg[numeroSceltoAttuale];

        ivMaschera.setImageResource(risorsaMasselli);

                Bitmap bitmapMaschera = ((BitmapDrawable) ivMaschera.getDrawable()).getBitmap();//converto l'imageview in bitmap

                bitmapDecodificato = BitmapFactory.decodeResource(getResources(), risorsaMasselli);

                Matrix matrice = new Matrix();//dichiaro la matrice senza nulla

                // setPolyToPoly with four point pairs yields a full perspective mapping. Both
                // arrays list the corners in the same order, which by onCreate's values is
                // top-left, bottom-left, bottom-right, top-right.
                float[] src = {OBASSX, OBASSY, OBASIX, OBASIY, OBADIX, OBADIY, OBADSX, OBADSY};

                // The two bottom corners use the O values, so the bottom edge always stays where
                // it was and only the top edge moves.
                float[] dst = {BASSX, BASSY, OBASIX, OBASIY, OBADIX, OBADIY, BADSX, BADSY};
                Paint paint = new Paint();
                matrice.setPolyToPoly(src,0,dst,0,4);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);//dichiaro il display metrics
                // The width is used for both sides, so on a display 1080 pixels wide the result is
                // 1080x1080.
                Bitmap bitmapFinale = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.widthPixels, bitmapMaschera.getConfig());


                Canvas canvasFinale = new Canvas(bitmapFinale);

                // A Paint with no settings fills with opaque black. This paints a band of width
                // OBADIX and height BADSY across the top. After one ApplicaProspettivaNor click,
                // BADSY is 80, so the band is 80 pixels high, exactly where the warped texture,
                // whose top edge now sits at y = 80, leaves the bitmap empty.
                canvasFinale.drawRect(0, 0, OBADIX, BADSY,paint);

                canvasFinale.drawBitmap(bitmapMaschera,matrice,paint);

                ivMaschera.setImageBitmap(bitmapFinale);

                // Re-clips the freshly warped texture to the existing points and sets
                // tracciatoCreato.
                creaPoligono();



    }

    /**
     * Moves the top edge down by 80 and each top corner 40 inward, narrowing the top. Steps add
     * up: with W = 1000, two clicks put the top corners at (80,160) and (920,160).
     */
    private void ApplicaProspettivaNor(){

        ImageView ivMaschera = findViewById(R.id.ivMaschera);
        // risorsaMasselli holds a resource id, not a Bitmap. Until a product is chosen it is still
        // R.drawable.bg_verde, so these buttons warp the green background.
        ivMaschera.setImageResource(risorsaMasselli);

        // The warp always starts from the freshly loaded resource, not from the previously warped
        // image. Repeated clicks change only the corner fields, and the image is not resampled
        // again and again.
        Bitmap bitmapMaschera = ((BitmapDrawable)ivMaschera.getDrawable()).getBitmap();//converto l'imageview in bitmap

        bitmapDecodificato = BitmapFactory.decodeResource(getResources(), risorsaMasselli);

        Matrix matrice = new Matrix();//dichiaro la matrice
        BASSY=BASSY +80;
        BASSX=BASSX +40;
        BADSY=BADSY +80;
        BADSX=BADSX -40;
        float[] src = {OBASSX, OBASSY, OBASIX, OBASIY, OBADIX, OBADIY, OBADSX, OBADSY};
        float[] dst = {BASSX, BASSY, OBASIX, OBASIY, OBADIX, OBADIY, BADSX, BADSY};
        Paint paint = new Paint();
        matrice.setPolyToPoly(src,0,dst,0,4);



        // Unlike ApplicaProspettiva, the output keeps the texture's own size.
        Bitmap bitmapNuovo = Bitmap.createBitmap(bitmapMaschera.getWidth(), bitmapMaschera.getHeight(), bitmapMaschera.getConfig());
        Canvas canvasFinale = new Canvas(bitmapNuovo);

        canvasFinale.drawRect(0, 0, OBADIX, BADSY,paint);

        canvasFinale.drawBitmap(bitmapMaschera,matrice,paint);

        ivMaschera.setImageBitmap(bitmapNuovo);


        creaPoligono();

    }



    /**
     * Reverse of ApplicaProspettivaNor: it raises the top edge by 80 and widens it by 40 on each
     * side, so a Nor click followed by an Inv click restores the corners. Clicked from the start
     * position, it puts the top edge above y = 0 and makes BADSY negative.
     */
    private void ApplicaProspettivaInv(){

        ImageView ivMaschera = findViewById(R.id.ivMaschera);
        ivMaschera.setImageResource(risorsaMasselli);

        Bitmap bitmapMaschera = ((BitmapDrawable)ivMaschera.getDrawable()).getBitmap();//converto l'imageview in bitmap

        bitmapDecodificato = BitmapFactory.decodeResource(getResources(), risorsaMasselli);

        Matrix matrice = new Matrix();//dichiaro la matrice
        BASSY=BASSY -80;
        BASSX=BASSX -40;
        BADSY=BADSY -80;
        BADSX=BADSX +40;
        float[] src = {OBASSX, OBASSY, OBASIX, OBASIY, OBADIX, OBADIY, OBADSX, OBADSY};
        float[] dst = {BASSX, BASSY, OBASIX, OBASIY, OBADIX, OBADIY, BADSX, BADSY};
        Paint paint = new Paint();
        matrice.setPolyToPoly(src,0,dst,0,4);



        Bitmap bitmapNuovo = Bitmap.createBitmap(bitmapMaschera.getWidth(), bitmapMaschera.getHeight(), bitmapMaschera.getConfig());
        Canvas canvasFinale = new Canvas(bitmapNuovo);



        canvasFinale.drawRect(0, 0, OBADIX, BADSY,paint);

        canvasFinale.drawBitmap(bitmapMaschera,matrice,paint);

        ivMaschera.setImageBitmap(bitmapNuovo);


        creaPoligono();

    }



    /**
     * Shifts both top corners 40 pixels left without changing their height, skewing the texture.
     * BADSY is untouched, so the top band keeps whatever height earlier Nor or Inv clicks gave it.
     */
    private void ApplicaProspettivaSin(){

        ImageView ivMaschera = findViewById(R.id.ivMaschera);
        ivMaschera.setImageResource(risorsaMasselli);

        Bitmap bitmapMaschera = ((BitmapDrawable)ivMaschera.getDrawable()).getBitmap();//converto l'imageview in bitmap

        bitmapDecodificato = BitmapFactory.decodeResource(getResources(), risorsaMasselli);

        Matrix matrice = new Matrix();//dichiaro la matrice

        BASSX=BASSX -40;

        BADSX=BADSX -40;
        float[] src = {OBASSX, OBASSY, OBASIX, OBASIY, OBADIX, OBADIY, OBADSX, OBADSY};
        float[] dst = {BASSX, BASSY, OBASIX, OBASIY, OBADIX, OBADIY, BADSX, BADSY};
        Paint paint = new Paint();
        matrice.setPolyToPoly(src,0,dst,0,4);



        Bitmap bitmapNuovo = Bitmap.createBitmap(bitmapMaschera.getWidth(), bitmapMaschera.getHeight(), bitmapMaschera.getConfig());
        Canvas canvasFinale = new Canvas(bitmapNuovo);




        canvasFinale.drawRect(0, 0, OBADIX, BADSY,paint);

        canvasFinale.drawBitmap(bitmapMaschera,matrice,paint);

        ivMaschera.setImageBitmap(bitmapNuovo);


        creaPoligono();

    }


    /**
     * Mirror of ApplicaProspettivaSin: both top corners move 40 pixels right, so one Sin click and
     * one Des click cancel out.
     */
    private void ApplicaProspettivaDes(){

        ImageView ivMaschera = findViewById(R.id.ivMaschera);
        ivMaschera.setImageResource(risorsaMasselli);

        Bitmap bitmapMaschera = ((BitmapDrawable)ivMaschera.getDrawable()).getBitmap();//converto l'imageview in bitmap

        bitmapDecodificato = BitmapFactory.decodeResource(getResources(), risorsaMasselli);

        Matrix matrice = new Matrix();//dichiaro la matrice

        BASSX=BASSX +40;

        BADSX=BADSX +40;
        float[] src = {OBASSX, OBASSY, OBASIX, OBASIY, OBADIX, OBADIY, OBADSX, OBADSY};
        float[] dst = {BASSX, BASSY, OBASIX, OBASIY, OBADIX, OBADIY, BADSX, BADSY};
        Paint paint = new Paint();
        matrice.setPolyToPoly(src,0,dst,0,4);



        Bitmap bitmapNuovo = Bitmap.createBitmap(bitmapMaschera.getWidth(), bitmapMaschera.getHeight(), bitmapMaschera.getConfig());
        Canvas canvasFinale = new Canvas(bitmapNuovo);

        canvasFinale.drawRect(0, 0, OBADIX, BADSY,paint);

        canvasFinale.drawBitmap(bitmapMaschera,matrice,paint);

        ivMaschera.setImageBitmap(bitmapNuovo);


        creaPoligono();

    }


        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data){

            super.onActivityResult(requestCode, resultCode, data);

            // Only a successful pick with PICK_IMAGE replaces the background; a cancelled pick
            // changes nothing.
            if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {

                ImageView iv = findViewById(R.id.imageViewBG);
                imageUri = data.getData();
                iv.setImageURI(imageUri);

            }

        }


    /**
     * Removes the trace bitmap from imageView (the lines stay in bitmapDraw), builds a filled
     * black path from the points, and keeps the mask texture only inside that path, putting the
     * result back into ivMaschera. With no points, it only shows a toast after the trace has
     * already been hidden.
     */
    private void creaPoligono() {//crea il poligono



    imageView=findViewById(R.id.imageView1);
    imageView.setImageResource(0);

        //var
        if (points.size() > 0) {


            final ImageView ivPoligono = findViewById(R.id.ivPoligono);//dichiaro il poligono
            final ImageView ivMaschera = findViewById(R.id.ivMaschera);//dichiaro la maschera
                     ivMaschera.setVisibility(View.VISIBLE);




        // Sized from ivPoligono's current layout size. Bitmap.createBitmap rejects a zero width or
        // height, so ivPoligono must have a non-zero size here.
        Bitmap bitmapPoligono = Bitmap.createBitmap(ivPoligono.getWidth(), ivPoligono.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasMasselli = new Canvas(bitmapPoligono);//nuovo canvas no rimuovere
        canvasMasselli.drawColor(Color.TRANSPARENT);//colore max trasparenza
        Paint paintMasselli = new Paint();//imposto il pennello
        paintMasselli.setColor(Color.BLACK);//colore del pennello


                Path pathMasselli = new Path();//path nel bitmap
        pathMasselli.reset();//se c'è già un path lo resetto
        Point pMasselli = new Point();//primo punto
        boolean FirstPointMasselli = true;//se è il primo punto assegnato
        // Points are joined in recorded order, duplicates included. For example, points (10,10),
        // (100,10) and (100,100) fill the triangle between them.
        for (Point pt : points) {//per ogni punto della lista genera....
            if (FirstPointMasselli) {
                pMasselli.X = pt.X;//assegna il primo punto
                pMasselli.Y = pt.Y;
                pathMasselli.moveTo(pt.X, pt.Y);//sposta il path sul primo punto

                FirstPointMasselli = false;//falsifica il primo punto

            } else {
                pathMasselli.lineTo(pt.X, pt.Y);
            }
        }
                // lineTo back to the first point, together with close(), closes the outline even
                // if the finger lifted far from where it started.
                pathMasselli.lineTo(pMasselli.X, pMasselli.Y);//ritorno al primo punto
        pathMasselli.close();//chiude il path





                // The default Paint style is FILL, so the inside of the path becomes opaque black
                // and the rest stays transparent.
                canvasMasselli.drawPath(pathMasselli, paintMasselli);//disegno il path nel bitmap finale






                // Whatever ivMaschera currently shows: the warped texture when called from a
                // perspective method.
                final Bitmap bitmapCont = ((BitmapDrawable)ivMaschera.getDrawable()).getBitmap();//converto l'imageview in bitmap

                Bitmap bitmapFinaleCor = Bitmap.createBitmap(bitmapPoligono.getWidth(), bitmapPoligono.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvasFinale = new Canvas(bitmapFinaleCor);//nuovo

                // DST_IN keeps each texture pixel already drawn, scaled by the polygon bitmap's
                // alpha at that spot. Inside the path the alpha is full and the texture stays;
                // outside it is zero and the pixel becomes transparent. The texture must therefore
                // be drawn before the polygon.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));






                // Integer division applies. With dimensioneQuadrato = 1000, left = -450, right =
                // 1450, top = -900 and bottom = 1000. The 1000x1000 source square is stretched to
                // 1900x1900 and shifted up and left, so only part of it falls inside the output
                // bitmap.
                Integer maschera_sinistra = 0-(dimensioneQuadrato/4)-200;
                Integer maschera_destra = dimensioneQuadrato+dimensioneQuadrato/4+200;
                Integer maschera_alto = 0-(dimensioneQuadrato/2)-400;
                //disegno i masselli ingranditi, poi li ritaglio con il poligono
                canvasFinale.drawBitmap(bitmapCont,  new Rect(0, 0, dimensioneQuadrato , dimensioneQuadrato ),  new Rect(maschera_sinistra, maschera_alto , maschera_destra, dimensioneQuadrato), null);
               // The polygon is drawn at (0,0) with DST_IN, so its pixels line up one to one with
               // the enlarged texture underneath.
               canvasFinale.drawBitmap(bitmapPoligono, 0, 0, paint);



                paint.setXfermode(null);//rimuovo la maschera lo spessore





              canvasMasselli.drawBitmap(bitmapFinaleCor, 0, 0, new Paint());//disegno il bitmap finale



                // Hidden so that only the clipped texture in ivMaschera is seen.
                ivPoligono.setVisibility(View.GONE);


                // Later perspective clicks replace this image by reloading risorsaMasselli, so
                // they redo the clipping from the full texture.
                ivMaschera.setImageDrawable(new BitmapDrawable(getResources(), bitmapFinaleCor));
            // From here on touches no longer trace, and applicaProdotto accepts a product.
            tracciatoCreato = true;



        // The render toolbar closes once the polygon is made.
        final LinearLayout llRender = findViewById(R.id.LLRender);
llRender.setVisibility(View.GONE);

        } else {
            Toast.makeText(this,"Attenzione! per tracciare un poligono crea prima un tracciato",Toast.LENGTH_LONG).show();
        }

    }




    /**
     * Discards the points and gives imageView a new empty trace bitmap, which re-enables tracing.
     * The corner fields, risorsaMasselli and the image in ivMaschera are left as they are.
     */
    private void cancellaTracciato(){

        //inizio render canvas
        imageView=findViewById(R.id.imageView1);
        imageView.setImageResource(0);
        points.clear();
        // The next touch starts a fresh outline instead of linking to the old last point.
        isFirstTouch = true;



        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);//dichiaro il display metrics

        float height = displayMetrics.heightPixels;//altezza
        float width = displayMetrics.widthPixels;//larghezza


        // A new bitmap replaces the old one, so the earlier lines are gone rather than erased in
        // place.
        bitmapDraw = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapDraw);
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4);

        imageView.setImageBitmap(bitmapDraw);
        //fine rendercanvas

        tracciatoCreato = false;
    }









}
