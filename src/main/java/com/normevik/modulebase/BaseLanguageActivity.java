/*
 * Base activity whose context is replaced, before attachment, by the one
 * LanguageUtils.setDefaultLanguage returns for the language id from SP.getInstance().
 */
package com.normevik.modulebase;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.normevik.modulebase.utils.LanguageUtils;
import com.normevik.modulebase.utils.SP;

/**
 * An activity in the language chosen in the app.
 */
public class BaseLanguageActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Done here so every resource the subclass looks up resolves through the returned context.
        super.attachBaseContext(LanguageUtils.setDefaultLanguage(newBase, SP.getInstance().getLanguageId()));
    }
}
