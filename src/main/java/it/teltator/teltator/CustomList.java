package it.teltator.teltator;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter della lista prodotti: ogni riga mostra il nome (nomiProdotti) e l'icona (imageId) della
 * stessa posizione.
 */
public class CustomList extends ArrayAdapter<String> {

    private final Integer[] imageId;

    public CustomList(Activity context, String[] nomiProdotti, Integer[] imageId) {
        super(context, R.layout.list_single, nomiProdotti);
        this.imageId = imageId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View riga = inflater.inflate(R.layout.list_single, parent, false);//riga della lista
        TextView txtNome = riga.findViewById(R.id.txt);
        ImageView imgIcona = riga.findViewById(R.id.img);
        txtNome.setText(getItem(position));//nome del prodotto
        imgIcona.setImageResource(imageId[position]);//icona del prodotto
        return riga;
    }
}
