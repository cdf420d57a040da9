package com.elraria;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraria.elraria.R;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Finding shown views by their text, for the poll, comment and profile tests. */
abstract class CardTestBase extends ScreenTestBase {

    /** The shown TextViews under root whose text is exactly text, in layout order. */
    static List<TextView> all(View root, String text) {
        List<TextView> out = new ArrayList<>();
        collect(root, text, out);
        return out;
    }

    private static void collect(View view, String text, List<TextView> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    /** The first shown TextView under root with exactly this text. */
    static TextView text(View root, String text) {
        List<TextView> found = all(root, text);
        assertNotNull("no view shows \"" + text + "\"", found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }

    /** The first poll card under root whose question ends with question. */
    static View card(View root, String question) {
        List<View> cards = new ArrayList<>();
        cards(root, question, cards);
        assertNotNull("no card asks \"" + question + "\" in " + String.join(" | ", texts(root)), cards.isEmpty() ? null : cards.get(0));
        return cards.get(0);
    }

    private static void cards(View view, String question, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getTag(R.layout.poll_layout) != null
                && ((TextView) view.findViewById(R.id.text_question)).getText().toString().endsWith(question)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cards(((ViewGroup) view).getChildAt(i), question, out);
            }
        }
    }

    /** The answer row of a card that shows this option. */
    static View option(View card, String option) {
        View view = text(card.findViewById(R.id.llayout), option);
        while (view.getTag(R.id.item_poll_gender) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The percent texts of a card's answer rows, top to bottom. */
    static List<String> percents(View card) {
        List<String> out = new ArrayList<>();
        ViewGroup answers = card.findViewById(R.id.llayout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            out.add(((TextView) answers.getChildAt(i).findViewById(R.id.percent)).getText().toString());
        }
        return out;
    }

    /** The list view that shows view. */
    static android.widget.ListView listOf(View view) {
        while (!(view instanceof android.widget.ListView)) {
            view = (View) view.getParent();
        }
        return (android.widget.ListView) view;
    }

    /** The text of the TextView with this id under root. */
    static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Home for a signed-in seed user who allowed location at onboarding; what it opened is passed over. */
    @Override
    protected com.elraria.elraria.WGMainActivity home(String username, int gender) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        return super.home(username, gender);
    }

    static View root(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the view under root that shows this text, or the nearest of its parents that takes taps. */
    @Override
    protected void tapText(View root, String text) {
        View view = text(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Taps the row or button of the shown dialog that has this text. */
    protected void tapInDialog(String text) {
        frames();
        tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }
}
