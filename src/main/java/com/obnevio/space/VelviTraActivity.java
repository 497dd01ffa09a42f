package com.obnevio.space;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.obveto.VelviTra;
import app.velvitra.VelviTraHelper;

import com.evernote.ui.ENActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;

/**
 * The space screen of the home header: it lists the names of the user's valid spaces.
 */
public class VelviTraActivity extends ENActivity {

    private static final TagLogger LOGGER = TagLogger.forClass(VelviTraActivity.class);

    private ArrayAdapter<String> adapter;

    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);

        // The spaces are read from the database off the main thread.
        loading = new VelviTraHelper().getValidSpaces()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VelviTra>>() {
                    @Override
                    public void accept(List<VelviTra> spaces) {
                        adapter.clear();
                        for (VelviTra space : spaces) {
                            adapter.add(space.getName());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LOGGER.error("could not load the spaces", throwable);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroy();
    }
}
