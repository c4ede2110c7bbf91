// Stand-in for the com.lapism.searchview library's SearchView.
package com.lapism.searchview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the com.lapism.searchview library's SearchView, built in code: a bar with a leading
 * menu/back button and the query field, and below it the list of suggestions.
 * Version 1000 (toolbar) is always shown; version 1001 (menu item) stays hidden until open() and
 * close() hides it again. Every text change goes to onQueryTextChange; the keyboard's search/done/
 * enter action submits a non-blank query to onQueryTextSubmit.
 */
public class SearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnMenuClickListener {
        void onMenuClick();
    }

    public static final int VERSION_TOOLBAR = 1000;
    public static final int VERSION_MENU_ITEM = 1001;
    public static final int VERSION_MARGINS_TOOLBAR_SMALL = 2000;
    public static final int VERSION_MARGINS_MENU_ITEM = 2002;
    public static final int THEME_LIGHT = 3000;
    private static final long ANIMATION_DURATION_MS = 200;

    private final LinearLayout content;
    private final TextView menuButton;
    private final EditText editText;
    private final RecyclerView suggestions;

    private OnQueryTextListener onQueryTextListener;
    private OnMenuClickListener onMenuClickListener;
    private int version;
    private boolean arrowOnly;
    private boolean shouldClearOnClose;
    /**
     * Off while close() clears the text, so clearing is not reported as typing.
     */
    private boolean reportTextChanges = true;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dpToPx(12);

        menuButton = new TextView(context);
        menuButton.setId(R.id.searchView_menu_button);
        menuButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        menuButton.setPadding(padding, padding, padding, padding);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.onMenuClick();
                } else {
                    close(true);
                }
            }
        });

        editText = new EditText(context);
        editText.setId(R.id.searchView_edit_text);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setBackground(null);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (reportTextChanges && onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The enter key reports both its down and its up event: submit once.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submit();
                }
                return true;
            }
        });

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(menuButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        suggestions = new RecyclerView(context);
        suggestions.setId(R.id.searchView_suggestions);
        suggestions.setLayoutManager(new LinearLayoutManager(context));
        suggestions.setVisibility(GONE);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(suggestions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setTheme(THEME_LIGHT);
        updateMenuButton();
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        onMenuClickListener = listener;
    }

    public void setAdapter(SearchAdapter adapter) {
        suggestions.setAdapter(adapter);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    /**
     * Sets the text (reported to onQueryTextChange like typing) and, if submit, submits it.
     */
    public void setQuery(CharSequence query, boolean submit) {
        editText.setText(query);
        editText.setSelection(editText.length());
        if (submit) {
            submit();
        }
    }

    public void showSuggestions() {
        suggestions.setVisibility(VISIBLE);
    }

    public void hideSuggestions() {
        suggestions.setVisibility(GONE);
    }

    public void setShouldClearOnClose(boolean shouldClearOnClose) {
        this.shouldClearOnClose = shouldClearOnClose;
    }

    /**
     * With arrowOnly the leading button shows a back arrow instead of the menu icon.
     */
    public void setArrowOnly(boolean arrowOnly) {
        this.arrowOnly = arrowOnly;
        updateMenuButton();
    }

    /**
     * 1001 (menu item): hidden until open(); any other value (1000, toolbar): always shown.
     */
    public void setVersion(int version) {
        this.version = version;
        setVisibility(version == VERSION_MENU_ITEM ? GONE : VISIBLE);
        updateMenuButton();
    }

    /**
     * 2002 (menu item) floats the bar with a small margin; other values (2000, toolbar) fill the
     * width.
     */
    public void setVersionMargins(int versionMargins) {
        int margin = versionMargins == VERSION_MARGINS_MENU_ITEM ? dpToPx(4) : 0;
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        content.setLayoutParams(params);
    }

    /**
     * 3000 is the light theme; other values give the dark one.
     */
    public void setTheme(int theme) {
        boolean light = theme == THEME_LIGHT;
        content.setBackgroundColor(light ? 0xFFFFFFFF : 0xFF303030);
        int textColor = light ? 0xDE000000 : 0xFFFFFFFF;
        menuButton.setTextColor(textColor);
        editText.setTextColor(textColor);
        editText.setHintTextColor(light ? 0x8A000000 : 0x8AFFFFFF);
    }

    /**
     * This stand-in has no voice input, so there is nothing to switch; callers pass false.
     */
    public void setVoice(boolean voice) {
    }

    /**
     * Shows the view and puts the cursor and keyboard in the query field.
     */
    public void open(boolean animate, MenuItem menuItem) {
        animate().cancel();
        setVisibility(VISIBLE);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start();
        } else {
            setAlpha(1f);
        }
        editText.requestFocus();
        inputMethodManager().showSoftInput(editText, 0);
    }

    /**
     * Hides the suggestions and keyboard, clears the text if setShouldClearOnClose(true), and
     * hides the view in the menu-item version.
     */
    public void close(boolean animate) {
        hideSuggestions();
        if (shouldClearOnClose && editText.length() > 0) {
            reportTextChanges = false;
            editText.getText().clear();
            reportTextChanges = true;
        }
        editText.clearFocus();
        inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (version != VERSION_MENU_ITEM) {
            return;
        }
        animate().cancel();
        if (animate) {
            animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                    setAlpha(1f);
                }
            }).start();
        } else {
            setVisibility(GONE);
        }
    }

    private void submit() {
        String query = editText.getText().toString();
        if (onQueryTextListener != null && query.trim().length() > 0) {
            onQueryTextListener.onQueryTextSubmit(query);
        }
    }

    private void updateMenuButton() {
        menuButton.setText(arrowOnly || version == VERSION_MENU_ITEM ? "\u2190" : "\u2630");
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
