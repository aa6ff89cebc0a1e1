/*
 * Home screen: it inflates activity_main and wires the btApriRender button so that each click
 * starts RenderActivity.
 */
package it.teltator.teltator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Schermata iniziale: un bottone apre il render.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or btApriRender is not found and the lookup
        // returns null.
        setContentView(R.layout.activity_main);

        Button btApriRender = findViewById(R.id.btApriRender);//bottone render
        btApriRender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit intent with no extras, so RenderActivity receives only its component
                // name.
                Intent intentRender = new Intent(MainActivity.this, RenderActivity.class);
                startActivity(intentRender);//apro il render
            }
        });
    }
}
