/*
 * Draws each language as a name and a flag in a language_item row, using the same row for the
 * closed spinner view and for the drop-down. The superclass is given an array made from the list,
 * which it counts, while initView reads the original list by position, so both must stay the same
 * size.
 */
package greyhound.xh.m.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import greyhound.xh.m.Models.profile.languageModel;
import greyhound.xh.m.R;

import java.util.List;

public class languageAdapter extends ArrayAdapter
{
    private Context context;
    private List<languageModel> languages;

    public languageAdapter(Activity context, List<languageModel> languages)
    {
        super(context, R.layout.language_item, languages.toArray());
        this.context = context;
        this.languages = languages;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent)
    {
        return initView(pos, view, parent);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent)
    {
        return initView(position, view, parent);
    }

    private View initView(int position, View view, ViewGroup parent)
    {
        // A recycled row is reused as it is, and a new row is inflated only when none is passed
        // in. Every field is set again below, so nothing from the previous language remains.
        if(view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.language_item, parent, false);

        TextView txt = view.findViewById(R.id.txt_language);
        txt.setText(languages.get(position).language);
        // The tag stores the language code next to the displayed name, so it can be read back from
        // the selected row's TextView.
        txt.setTag(languages.get(position).code);
        ImageView img = view.findViewById(R.id.img_flag);
        img.setImageResource(languages.get(position).asset);

        return view;
    }


}
