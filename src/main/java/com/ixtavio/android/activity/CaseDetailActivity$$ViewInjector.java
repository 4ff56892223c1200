/*
 * Binds the four @InjectView fields of CaseDetailActivity to their views by id through the
 * ButterKnife finder. reset nulls them again.
 */
package com.ixtavio.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtavio.android.R;
import com.ixtavio.android.view.NoteView;

public class CaseDetailActivity$$ViewInjector {
    /**
     * findRequiredView fails when an id is missing from the layout, and the string names the field
     * for that error.
     */
    public static void inject(ButterKnife.Finder finder, final com.ixtavio.android.activity.CaseDetailActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.contact, "field 'contact'");
        target.contact = (TextView) view;
        view = finder.findRequiredView(source, R.id.noteView, "field 'noteView'");
        target.noteView = (NoteView) view;
        view = finder.findRequiredView(source, R.id.addRecord, "field 'addRecord'");
        target.addRecord = (Button) view;
        view = finder.findRequiredView(source, R.id.task, "field 'task'");
        target.task = (TextView) view;
    }

    /**
     * Clears the bound fields so the target no longer holds its views.
     */
    public static void reset(com.ixtavio.android.activity.CaseDetailActivity target) {
        target.contact = null;
        target.noteView = null;
        target.addRecord = null;
        target.task = null;
    }
}
