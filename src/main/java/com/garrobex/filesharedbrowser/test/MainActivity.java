/*
 * Shows the names from a string-array resource in a list, sorted by their spelling and grouped
 * under a first letter, with a letter side bar that jumps to a group and a text box that filters
 * the list as the user types. init wires the views, builds the full sorted model list once, and
 * hands it to a SortAdapter. The field models always keeps that full list, while filterModels
 * builds a subset from it and gives only the subset to the adapter.
 */
package com.garrobex.filesharedbrowser.test;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.filesharedbrowser.adapter.SortAdapter;
import com.garrobex.filesharedbrowser.domain.PinyinComparator;
import com.garrobex.filesharedbrowser.domain.SortModel;
import com.garrobex.filesharedbrowser.util.CharacterParser;
import com.garrobex.filesharedbrowser.views.ClearEditText;
import com.garrobex.filesharedbrowser.views.SideBar;
import com.belrorix.messager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity {
    private SideBar sideBar;
    private TextView dialogText;
    SortAdapter adapter;
    ListView listView;
    private ClearEditText filterEdit;

    private CharacterParser characterParser;
    private List models;

    private PinyinComparator pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_testscrolbar);

        init();
    }

    private void init() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);

        // The listener reads adapter, which is only assigned further down in init; it runs on a
        // touch after init has finished, so it sees the adapter. A position of -1 leaves the list
        // where it is.
        sideBar.setOnTouchingLetterChangedListener(new
                                                           SideBar.OnTouchingLetterChangedListener() {
                                                               @Override
                                                               public void onTouchingLetterChanged(String s) {
                                                                   int position = adapter.getPositionForSection(s.charAt(0));
                                                                   if (position != -1) {
                                                                       listView.setSelection(position);
                                                                   }

                                                               }
                                                           });
        listView = (ListView) findViewById(R.id.country_lvcountry);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position indexes the adapter's current items, which after filtering are the
                // filtered subset rather than models.
                Toast.makeText(getApplication(), ((SortModel) adapter.getItem(position)).getName(), Toast.LENGTH_SHORT).show();
            }
        });

        String[] arrayDate = getResources().getStringArray(R.array.date);
        models = buildModels(arrayDate);

        // models is sorted once here; filterModels sorts each subset it builds again before
        // handing it over.
        Collections.sort(models, pinyinComparator);
        adapter = new SortAdapter(this, models);
        listView.setAdapter(adapter);

        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterModels(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Each name gets its sort letter from the first character of its spelling, upper-cased; a
     * spelling "beijing" gives "B", while one starting with a digit or other symbol gives "#".
     */
    private List buildModels(String data[]) {
        List models = new ArrayList();

        for (int i = 0; i < data.length; i++) {
            SortModel model = new SortModel();
            model.setName(data[i]);
            String pinyin = characterParser.getSpelling(data[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // Only a single letter A to Z counts as a group letter, so every other first character
            // shares the "#" group.
            if (sortString.matches("[A-Z]")) {
                model.setSortLetters(sortString.toUpperCase());
            } else {
                model.setSortLetters("#");
            }

            models.add(model);
        }
        return models;

    }

    /**
     * An empty filter shows the full list again, and that list is the models object itself.
     * Otherwise a name is kept when it contains the text or its spelling starts with it; both
     * tests are case-sensitive. For example, "be" keeps a name whose spelling is "beijing".
     */
    private void filterModels(String filterStr) {
        List filterDateList = new ArrayList();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = models;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : (List<SortModel>)models) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSpelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        Collections.sort(filterDateList, pinyinComparator);
        adapter.setItems(filterDateList);
    }
}
