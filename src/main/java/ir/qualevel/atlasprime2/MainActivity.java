/*
 * Runs the dictionary's main screen. onCreate reads the stored licence state and font sizes, wires
 * the lists, buttons and listeners to this activity, and then starts AppState's LoadTask. The
 * results list binds AppState.scratchTable, which updateWordList (searches and whole tables) and
 * restorePage (one book page) refill before notifying the adapter. Word pages, lessons and
 * messages open in DicDialogPanel through showHtml, and onButtonClick closes one layer per tap.
 * RequestTask fetches server text, trying a second host when the first fails, and hands it to
 * showEntryText or the startup flow.
 */
package ir.qualevel.atlasprime2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import app.dictionary.*;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This activity is also the listener of both font-size seek bars, and onProgressChanged tells them
 * apart by identity.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    // One page of the page history: the title shown, the position in the page grid and the
    // dictionary mode it belongs to.
    public static class Page {
        public String title = "";
        public int position = 0;
        /**
         * 99 is the mode that showDictionaryHome picks for Latin text.
         */
        public int mode = 99;

        /**
         * openSelectedPage stores copies and restorePage swaps currentPage for a copy, so after
         * these calls a history entry and the shown page are separate objects.
         */
        Page copy() {
            Page page = new Page();
            page.title = title;
            page.position = position;
            page.mode = mode;
            return page;
        }
    }

    /**
     * Holds the tables, the query and cursor, and dictionaryMode and searchMode, which many
     * methods here read or change.
     */
    public AppState dictionary;
    public DrawerLayout drawerLayout;
    public View contentPanel;
    public View homePanel;
    public ViewPager viewPager;
    /**
     * This is the pager page to go back to. showHtml records it before the dialog opens, and
     * onButtonClick restores it when the dialog closes.
     */
    public int lastPage = 0;
    public WebView webView;
    public EditText searchBox;
    public ImageButton micButton;
    public RecyclerView resultsList;
    public RecyclerView categoryList;
    public TextGridAdapter categoryAdapter;
    public RecyclerView pageList;
    public TextGridAdapter pageAdapter;
    /**
     * These are the labels of the book page grid, "1" up to the highest page, given to pageAdapter
     * and refilled by loadDictionary.
     */
    public final List<String> pageNumbers = new ArrayList<>();
    public PageGridAdapter levelOneAdapter;
    public PageGridAdapter levelTwoAdapter;
    public PageGridAdapter levelThreeAdapter;
    public PageGridAdapter levelFourAdapter;
    public PageGridAdapter grammarLevels;
    public RecyclerView lessonsList;
    public final List<String> lessonTitlesEn = new ArrayList<>();
    public final List<String> lessonTitlesFa = new ArrayList<>();
    public final List<Integer> selectedLevels = new ArrayList<>();
    public ConstraintLayout lessonsLayout;
    public ConstraintLayout lessonLayout;
    public Button addWordButton;
    public Button tagButton;
    /**
     * The word page's entry. showEntryText compares its index with a reply's id and drops replies
     * for a word that is no longer shown.
     */
    public AppState.LookupResult currentEntry = null;
    public Page currentPage = new Page();
    public final List<Page> pageHistory = new ArrayList<>();
    /**
     * Index into pageHistory of the page shown, and -1 while the history is empty.
     * openSelectedPage cuts the entries after it before appending.
     */
    public int pageIndex = -1;
    public boolean loadingMore = false;
    public int enFontSize = 18;
    public int faFontSize = 18;
    public SeekBar enFontSizeSeekBar;
    public SeekBar faFontSizeSeekBar;
    public CheckBox fontSizeReset;
    public String purchaseState = "";
    public String userId = "";
    public boolean reportUser = false;
    public boolean startupReported = false;
    public TtsSpeaker ttsSpeaker;
    /**
     * Only one player is kept: handleTertiaryAction releases the previous player before making a
     * new one.
     */
    public MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which would find nothing without the
        // layout.
        setContentView(R.layout.activity_main);

        // The licence state comes only from the credentials that ActivationActivity stores once
        // the server has confirmed them.
        SharedPreferences sp = getSharedPreferences(getPackageName(), 0);
        userId = sp.getString("AtlasUserID", "");
        // A user id and an activation code must both be stored for PURCHASED; if either is empty
        // the state is UNLICENSED.
        purchaseState = !userId.equals("") && !sp.getString("AtlasAcCode", "").equals("") ? "PURCHASED" : "UNLICENSED";
        reportUser = purchaseState.equals("PURCHASED");
        // Once true, the -1 startup report has already had a non-empty reply, as set in
        // RequestTask.onPostExecute.
        startupReported = sp.getBoolean("StartupReported", false);

        drawerLayout = findViewById(R.id.drawer_layout);
        contentPanel = findViewById(R.id.content_panel);
        homePanel = findViewById(R.id.home_panel);
        webView = findViewById(R.id.web_view);
        searchBox = findViewById(R.id.search_box);
        micButton = findViewById(R.id.mic_button);
        resultsList = findViewById(R.id.results_list);
        categoryList = findViewById(R.id.category_list);
        pageList = findViewById(R.id.page_list);
        lessonsList = findViewById(R.id.lessons_list);
        lessonsLayout = findViewById(R.id.lessons_layout);
        lessonLayout = findViewById(R.id.lesson_layout);
        addWordButton = findViewById(R.id.add_word);
        tagButton = findViewById(R.id.tag_action);
        enFontSizeSeekBar = findViewById(R.id.en_font_size);
        faFontSizeSeekBar = findViewById(R.id.fa_font_size);
        fontSizeReset = findViewById(R.id.font_size_reset);

        viewPager = findViewById(R.id.view_pager);
        // The pages are the pager's own children in the layout.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is the number of child views, so a new page only needs another
                // child in the layout.
                return viewPager.getChildCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the existing child without adding it, because it is already in the
                // container. destroyItem is empty for the same reason, so pages are never
                // detached.
                return container.getChildAt(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the match.
                return view == object;
            }
        });

        dictionary = new AppState(this);
        dictionary.activity = this;
        // The splash progress view is handed to AppState.
        dictionary.progressView = findViewById(R.id.splash_progress);

        // search box, search types and results
        searchBox.addTextChangedListener(new SearchTextWatcher(this, micButton));
        searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));
        micButton.setOnClickListener(new MicButtonClickListener(this, micButton));
        findViewById(R.id.search_button).setOnClickListener(new SearchButtonClickListener(this));

        // The position order counts: selectedPosition becomes AppState.searchMode, and position 3
        // is the one onActivityResult leaves alone. enabled holds one flag per label.
        categoryAdapter = new TextGridAdapter(Arrays.asList("شروع با", "شامل", "پایان با", "جمله ها"), R.layout.grid_text_element);
        categoryAdapter.enabled = Arrays.asList(true, true, true, true);
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryList.setAdapter(categoryAdapter);
        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(this, new SearchItemClickListener(this)));

        resultsList.setLayoutManager(new LinearLayoutManager(this));
        resultsList.setAdapter(new ResultsAdapter());
        resultsList.addOnScrollListener(new PagingScrollListener(this));
        resultsList.addOnItemTouchListener(new RecyclerItemClickListener(this, new ResultClickListener(this)));
        // The one callback object is shared by the touch helper and the delete decoration.
        SwipeActionCallback swipeCallback = new SwipeActionCallback(new DeleteActionHandler(this));
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(resultsList);
        resultsList.addItemDecoration(new SwipeDeleteDecoration(this, swipeCallback));

        // dictionaries by level
        levelOneAdapter = levelGrid(R.id.level_one_list, 1, new LevelOneClickListener(this));
        levelTwoAdapter = levelGrid(R.id.level_two_list, 2, new LevelTwoClickListener(this));
        levelThreeAdapter = levelGrid(R.id.level_three_list, 3, new LevelThreeClickListener(this));
        levelFourAdapter = levelGrid(R.id.level_four_list, 4, new LevelFourClickListener(this));
        findViewById(R.id.StuMenu_imageButton).setOnClickListener(new StuMenuClickListener(this));

        // pages of a book and the page history
        pageAdapter = new TextGridAdapter(pageNumbers, R.layout.grid_text_element);
        // Starts empty; loadDictionary adds one flag per page number, so the flags stay in step
        // with pageNumbers.
        pageAdapter.enabled = new ArrayList<>();
        pageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pageList.setAdapter(pageAdapter);
        pageList.addOnItemTouchListener(new RecyclerItemClickListener(this, new PageSelectListener(this)));
        findViewById(R.id.previous_page).setOnClickListener(new PreviousLessonListener(this));
        findViewById(R.id.next_page).setOnClickListener(new NextLessonListener(this));

        // grammar
        grammarLevels = new PageGridAdapter(Arrays.asList(R.drawable.g_a1, R.drawable.g_a2, R.drawable.g_b1, R.drawable.g_b2, R.drawable.g_c1));
        RecyclerView grammarList = findViewById(R.id.grammar_levels);
        grammarList.setLayoutManager(new GridLayoutManager(this, 2));
        grammarList.setAdapter(grammarLevels);
        grammarList.addOnItemTouchListener(new RecyclerItemClickListener(this, new GrammarLevelClickListener(this)));
        lessonsList.setLayoutManager(new LinearLayoutManager(this));
        lessonsList.setAdapter(new GrammarLessonAdapter(lessonTitlesEn, lessonTitlesFa, selectedLevels));
        lessonsList.addOnItemTouchListener(new RecyclerItemClickListener(this, new LessonPageListener(this)));
        Button gLearn = findViewById(R.id.g_learn);
        gLearn.setOnClickListener(new LessonTextClickListener(this, gLearn));

        // word page
        addWordButton.setTag(false);
        tagButton.setOnClickListener(new TagActionClickListener(this));
        // The actions start as no-ops until showWord puts a word on the page.
        setWordActions(false);
        ttsSpeaker = new TtsSpeaker();
        ttsSpeaker.context = this;
        // The speaker is made before its TextToSpeech so that the init listener gets this same
        // speaker object.
        ttsSpeaker.tts = new TextToSpeech(this, new TtsInitListener(ttsSpeaker));

        // font sizes
        enFontSize = sp.getInt("EnFontSize", 18);
        faFontSize = sp.getInt("FaFontSize", 18);
        enFontSizeSeekBar.setOnSeekBarChangeListener(this);
        faFontSizeSeekBar.setOnSeekBarChangeListener(this);
        enFontSizeSeekBar.setProgress(enFontSize);
        faFontSizeSeekBar.setProgress(faFontSize);
        fontSizeReset.setOnClickListener(new FontSizeResetListener(this, fontSizeReset));

        // title bar, drawer and support
        findViewById(R.id.Back_imageButton).setOnClickListener(new MainButtonClickListener(this));
        findViewById(R.id.DicTitle).setOnClickListener(new SecondButtonClickListener(this));
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(new NavigationItemListener(this));
        findViewById(R.id.support_dial).setOnClickListener(new DialClickListener(this));
        // taps on the splash and on the page behind an open panel go nowhere
        findViewById(R.id.DicSplashPanel).setOnClickListener(new NoOpClickListener(this));
        findViewById(R.id.DicDialogPanel).setOnClickListener(new NoOpActivityClickListener(this));

        // Loading starts last, after every view and adapter above has been created.
        dictionary.new LoadTask().execute();
    }

    /**
     * Builds one horizontal level row of six images looked up by name: level 2 uses dic_2_0 to
     * dic_2_5. getIdentifier gives 0 for a name with no drawable.
     */
    private PageGridAdapter levelGrid(int listId, int level, RecyclerItemClickListener.OnItemClickListener listener) {
        List<Integer> images = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            images.add(getResources().getIdentifier("dic_" + level + "_" + i, "drawable", getPackageName()));
        }
        PageGridAdapter adapter = new PageGridAdapter(images);
        RecyclerView list = findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, listener));
        return adapter;
    }

    @Override
    protected void onPause() {
        // Saving runs before super.onPause, while the tables are still in memory.
        saveWordLists();
        super.onPause();
    }

    // The saved lists are the ';'-joined words that AppState.LoadTask restores.
    public void saveWordLists() {
        // Font sizes are saved with the lists under the same keys that onCreate reads back.
        getSharedPreferences(getPackageName(), 0).edit()
                .putString("MyDictionary.gvWordArrayListHistory.Word", String.join(";", dictionary.historyTable.texts))
                .putString("MyDictionary.gvWordArrayListFavorite.Word", String.join(";", dictionary.favoriteTable.texts))
                .putInt("EnFontSize", enFontSize)
                .putInt("FaFontSize", faFontSize)
                .apply();
    }

    public String appVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The integer versionCode is sent as the ver parameter; any failure sends "0".
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "0";
        }
    }

    public String paymentMethod() {
        return "ActivationCode";
    }

    /**
     * Only q is URL-encoded, while word goes in raw. If encoding throws, q is used as it is. For
     * example, word 42 and q "a b" give ...?word=42&q=a+b&src=...&ver=...&type=....
     */
    public String serverQuery(String word, String q) {
        String q8;
        try {
            q8 = URLEncoder.encode(q, "UTF-8");
        } catch (Exception e) {
            q8 = q;
        }
        return getResources().getString(R.string.primarysite) + getResources().getString(R.string.dictionarydir) + "/?word=" + word + "&q=" + q8 + "&src=" + getResources().getString(R.string.atlassource) + "&ver=" + appVersion() + "&type=" + getResources().getString(R.string.app_type);
    }

    // Free items: the first of each level; everything once purchased.
    public void onPurchased() {
        setPurchased(true);
    }

    public void onNotPurchased() {
        setPurchased(false);
    }

    /**
     * Each of the five image grids gets one enabled flag per item: all true when purchased, and
     * otherwise only position 0. For example, an unlicensed six-image level row gets true, false,
     * false, false, false, false.
     */
    private void setPurchased(boolean purchased) {
        for (PageGridAdapter adapter : Arrays.asList(levelOneAdapter, levelTwoAdapter, levelThreeAdapter, levelFourAdapter, grammarLevels)) {
            adapter.enabled = new ArrayList<>();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.enabled.add(purchased || i == 0);
            }
            adapter.locked = purchased;
            adapter.notifyDataSetChanged();
        }
    }

    // Shows the saved push messages when opened from a notification or when some are unread.
    public void continueStartup() {
        SharedPreferences sp = getSharedPreferences(getPackageName(), 0);
        // Opens either when the launching intent flags a new notification or when the stored
        // unread count is above zero.
        if (getIntent().getBooleanExtra("newNotification", false) || sp.getInt("UnreadNotification", 0) > 0) {
            // The count is cleared before showing, so a later call finds no unread messages unless
            // the count is raised again.
            sp.edit().putInt("UnreadNotification", 0).apply();
            showHtml(htmlHeader() + "<div class=\"p-fa\">" + sp.getString("NotificationText", "").replace("<HR>", "<hr />") + "</div></body></html>");
        }
    }

    public String htmlHeader() {
        // Starts every generated page. The CSS classes take the font sizes at call time, so a page
        // built earlier keeps its old sizes. show_exp and hide_exp swap which of two elements,
        // given by id, is displayed. Callers add the body and the closing tags.
        return "<html><head><meta charset=\"utf-8\"/><style>"
                + "body{margin:8px;} .p-en{direction:ltr;text-align:left;font-size:" + enFontSize + "px;}"
                + " .p-fa{direction:rtl;text-align:right;font-size:" + faFontSize + "px;}"
                + " .p-en-bold{font-weight:bold;font-size:" + enFontSize + "px;} .p-fa-bold{font-weight:bold;direction:rtl;font-size:" + faFontSize + "px;}"
                + " .extra-en{display:none;} a.noformat{text-decoration:none;}</style>"
                + "<script>function show_exp(t,d){document.getElementById(t).style.display='none';document.getElementById(d).style.display='block';}"
                + "function hide_exp(t,d){document.getElementById(d).style.display='none';document.getElementById(t).style.display='block';}</script>"
                + "</head><body>";
    }

    // Opens the word page with this html.
    private void showHtml(String html) {
        // The asset root as base URL lets relative links and files in the page load from the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        // Recorded before the dialog opens so that onButtonClick can return to this pager page.
        lastPage = viewPager.getCurrentItem();
        findViewById(R.id.DicDialogPanel).setVisibility(View.VISIBLE);
        setTitleBar(false, "بازگشت");
        setSearchBarVisible(false);
    }

    // A grammar lesson's text or note from the assets, shown like a level's text.
    public void showLessonText(String filename) {
        StringBuilder total = new StringBuilder();
        try {
            InputStream inputStream = getAssets().open(filename);
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, AppState.utf8Charset()));
            // Each line is followed by <br/>. A missing or unreadable file keeps whatever was read
            // before the failure, and the page still opens, possibly empty.
            for (String line; (line = r.readLine()) != null; total.append(line).append("<br/>"));
            r.close();
        } catch (Exception ignored) {
        }
        // Lesson text is not a word, so the page actions are switched to their no-ops.
        setWordActions(false);
        showHtml(htmlHeader() + "<p class=\"p-fa\" style=\"text-align: justify;\">" + total + "</p></body></html>");
    }

    public void setTitleBar(boolean home, String title) {
        ((TextView) findViewById(R.id.DicTitle)).setText(title);
        ((ImageView) findViewById(R.id.Back_imageButton)).setImageResource(home ? R.drawable.menu_btn : R.drawable.back_btn);
    }

    public void setSearchBarVisible(boolean visible) {
        findViewById(R.id.DicTextInputPanel).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // The word page's actions work on a shown word; a lesson text or a sentence gets the no-ops.
    public void setWordActions(boolean word) {
        addWordButton.setOnClickListener(word ? new AddWordClickListener(this) : new NoOpAddWordClickListener(this));
        findViewById(R.id.speak_action).setOnClickListener(word ? new SecondaryActionClickListener(this) : new NoOpSecondaryClickListener(this));
        findViewById(R.id.sample_action).setOnClickListener(word ? new TertiaryActionClickListener(this) : new NoOpTertiaryClickListener(this));
        findViewById(R.id.examples_action).setOnClickListener(word ? new QuaternaryActionClickListener(this) : new NoOpQuaternaryClickListener(this));
    }

    // Closes the panel on top, or opens the drawer on the home screen.
    public void onButtonClick() {
        // Each tap closes one layer, in this order: the dialog, one lesson, the lesson list, the
        // results; only when none is showing does it open the drawer.
        View dialog = findViewById(R.id.DicDialogPanel);
        if (dialog.getVisibility() == View.VISIBLE) {
            dialog.setVisibility(View.GONE);
            viewPager.setCurrentItem(lastPage);
            setSearchBarVisible(true);
            // The app title comes back only when no list behind the dialog is showing; otherwise
            // the back title stays.
            if (lessonsLayout.getVisibility() != View.VISIBLE && resultsList.getVisibility() != View.VISIBLE) {
                setTitleBar(true, getResources().getString(R.string.app_name));
            }
        } else if (lessonLayout.getVisibility() == View.VISIBLE) {
            lessonLayout.setVisibility(View.GONE);
        } else if (lessonsLayout.getVisibility() == View.VISIBLE) {
            lessonsLayout.setVisibility(View.GONE);
            setTitleBar(true, getResources().getString(R.string.app_name));
        } else if (resultsList.getVisibility() == View.VISIBLE) {
            showDictionaryHome();
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void showDictionaryHome() {
        // The mode is picked from the search text before it is cleared: text that isLatinText
        // accepts gives 99 and other text gives 199.
        dictionary.dictionaryMode = dictionary.isLatinText(searchBox.getText().toString()) ? 99 : 199;
        dictionary.query = "";
        dictionary.cursor = 0;
        homePanel.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        findViewById(R.id.DicPagesPanel).setVisibility(View.GONE);
        findViewById(R.id.StuMenu_imageButton).setVisibility(View.GONE);
        setTitleBar(true, getResources().getString(R.string.app_name));
        setSearchBarVisible(true);
        // Clearing only non-empty text avoids calling setText, and so the text watcher, when there
        // is nothing to clear.
        if (searchBox.getText().length() > 0) {
            searchBox.setText("");
        }
    }

    // Typed text: the results take the home panel's place.
    public void searchWord(String text) {
        homePanel.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
        setSearchQuery(text);
    }

    // A chosen search type reruns the query with it.
    public void search(String text) {
        // The category row is redrawn for the new selection before the query runs again.
        categoryAdapter.notifyDataSetChanged();
        searchWord(text);
    }

    // Table keys are upper case English or encoded Persian; sentence searches take the text as it is.
    public void setSearchQuery(String text) {
        // searchMode follows the selected category, so position 0 to 3 of the category row become
        // modes 0 to 3.
        dictionary.searchMode = categoryAdapter.selectedPosition;
        String q = text.trim();
        if (!dictionary.isSpecialSearch(dictionary.searchMode)) {
            // Word searches are keyed: for example, "cat" becomes "CAT", and non-Latin text goes
            // through encodeKey.
            q = dictionary.isLatinText(q) ? q.toUpperCase() : dictionary.encodeKey(q);
        }
        updateWordList(q);
    }

    // Fills the results with the first page for query: sentences from search(), words from loadMatches().
    public void updateWordList(String query) {
        dictionary.query = query;
        // Resetting the cursor starts paging from the first row again.
        dictionary.cursor = 0;
        dictionary.scratchTable.clear();
        // suggestions gets one empty string per row, so its size keeps step with scratchTable.
        dictionary.suggestions.clear();
        // This reads the category selection, not searchMode. After loadDictionary sets searchMode
        // to 0, the highlighted category still decides between search() and loadMatches().
        boolean special = dictionary.isSpecialSearch(categoryAdapter.selectedPosition);
        for (AppState.WordMatch item : special ? dictionary.search() : dictionary.loadMatches()) {
            dictionary.scratchTable.append(special ? formatSpecialEntry(item.text) : formatEntry(item.text), item.text, item.source, item.index);
            dictionary.suggestions.add("");
        }
        resultsList.getAdapter().notifyDataSetChanged();
        resultsList.scrollToPosition(0);
    }

    public String formatEntry(String text) {
        return text;
    }

    // A sentence's <s="BASE">word</s> marks show the word in bold.
    public String formatSpecialEntry(String text) {
        // For example, I <s="GO">went</s> home becomes I <b>went</b> home.
        return text.replaceAll("<s=\"[^\"]*\">", "<b>").replace("</s>", "</b>");
    }

    public static void showPurchasePrompt(final MainActivity activity) {
        // The positive button opens ActivationActivity, and the negative one only dismisses the
        // dialog.
        new AlertDialog.Builder(activity)
                .setMessage("این بخش در نسخه کامل در دسترس است. برای فعال سازی نسخه کامل وارد شوید.")
                .setPositiveButton("فعال سازی", (dialog, which) -> activity.startActivity(new Intent(activity, ActivationActivity.class)))
                .setNegativeButton("انصراف", null)
                .show();
    }

    // Opens a table: its whole list, and for the word and text books the grid of their pages.
    public static void loadDictionary(MainActivity activity, int mode) {
        AppState dictionary = activity.dictionary;
        dictionary.dictionaryMode = mode;
        dictionary.searchMode = 0;
        activity.homePanel.setVisibility(View.GONE);
        activity.resultsList.setVisibility(View.VISIBLE);
        // Lists the whole table, because an empty query is passed with searchMode 0.
        activity.updateWordList("");
        activity.pageNumbers.clear();
        activity.pageAdapter.enabled.clear();
        // -1 leaves no page highlighted until restorePage selects one.
        activity.pageAdapter.selectedPosition = -1;
        // Only modes 300 to 415 get a page grid. It grows to the highest page seen, and only pages
        // that some row names are enabled. For example, sources 2, 5, 2 give labels 1 to 5 with
        // pages 2 and 5 enabled. A source of 0 adds no page, and a non-numeric source makes
        // parseInt throw.
        if (mode >= 300 && mode <= 415) {
            // The page of a row is its source column.
            AppState.EntryTable table = dictionary.currentTable();
            for (String source : table.sources) {
                int page = Integer.parseInt(source);
                while (activity.pageNumbers.size() < page) {
                    activity.pageNumbers.add(String.valueOf(activity.pageNumbers.size() + 1));
                    activity.pageAdapter.enabled.add(false);
                }
                if (page > 0) {
                    activity.pageAdapter.enabled.set(page - 1, true);
                }
            }
        }
        activity.pageAdapter.notifyDataSetChanged();
        // pageNumbers was cleared above, so tables outside the range always hide the page panel.
        activity.findViewById(R.id.DicPagesPanel).setVisibility(activity.pageNumbers.isEmpty() ? View.GONE : View.VISIBLE);
        // The StuMenu button shows only for modes 400 to 415.
        activity.findViewById(R.id.StuMenu_imageButton).setVisibility(mode >= 400 && mode <= 415 ? View.VISIBLE : View.GONE);
        activity.setTitleBar(false, "بازگشت");
    }

    public static void switchMode(MainActivity activity, int mode) {
        loadDictionary(activity, mode);
    }

    public void openSelectedPage() {
        // The caller sets currentPage.position first. The title is the page word plus the 1-based
        // page, for example position 4 gives page 5.
        currentPage.mode = dictionary.dictionaryMode;
        currentPage.title = "صفحه " + (currentPage.position + 1);
        // a new page drops the pages after the current one
        while (pageHistory.size() > pageIndex + 1) {
            pageHistory.remove(pageHistory.size() - 1);
        }
        pageHistory.add(currentPage.copy());
        pageIndex = pageHistory.size() - 1;
        restorePage();
    }

    // Lists the rows of currentPage in the table of the current mode.
    public void restorePage() {
        // the page shown is a copy, so that choosing another page leaves the history as it was
        currentPage = currentPage.copy();
        AppState.EntryTable table = dictionary.currentTable();
        // Sources hold 1-based page numbers while position is 0-based, so position 4 matches rows
        // whose source is "5".
        String source = String.valueOf(currentPage.position + 1);
        dictionary.scratchTable.clear();
        dictionary.suggestions.clear();
        for (int i = 0; i < table.size(); i++) {
            if (table.sources.get(i).equals(source)) {
                dictionary.scratchTable.append(formatEntry(table.texts.get(i)), table.keys.get(i), table.sources.get(i), table.ids.get(i));
                dictionary.suggestions.add("");
            }
        }
        // Highlights the page in the grid so the selection follows the history as well as taps.
        pageAdapter.selectedPosition = currentPage.position;
        pageAdapter.notifyDataSetChanged();
        resultsList.getAdapter().notifyDataSetChanged();
        setTitleBar(false, currentPage.title);
    }

    // The word page: the row of id in the table of mode, its entry asked of the server.
    public void showWord(int id, boolean addToHistory, int mode) {
        // The mode is set before currentTable so the lookup uses that table. It stays changed even
        // when the id is not found and the method returns early.
        dictionary.dictionaryMode = mode;
        AppState.EntryTable table = dictionary.currentTable();
        int position = table.ids.indexOf(id);
        if (position < 0) {
            return;
        }
        currentEntry = new AppState.LookupResult();
        currentEntry.word = table.texts.get(position);
        currentEntry.index = id;
        currentEntry.isEnglish = dictionary.isLatinText(currentEntry.word);
        if (addToHistory) {
            String key = table.keys.get(position);
            String source = table.sources.get(position);
            // Removing before inserting keeps one history row per id, with the latest at the top;
            // the list is saved at once.
            dictionary.historyTable.removeById(id);
            dictionary.historyTable.insert(0, currentEntry.word, key, source, id);
            saveWordLists();
        }
        addWordButton.setTag(dictionary.favoriteTable.ids.contains(id));
        // Empty until showEntryText stores the entry's reference text here.
        tagButton.setTag("");
        setWordActions(true);
        showTranslation("", "");
        // An empty page opens at once, and showEntryText fills it in when the reply arrives.
        showHtml(htmlHeader() + "</body></html>");
        RequestTask task = new RequestTask();
        // A non-negative requestCode makes onPostExecute pass the reply to showEntryText with this
        // id.
        task.requestCode = id;
        task.execute(serverQuery(String.valueOf(id), currentEntry.word));
    }

    // Shows the entry text that the server sent for the word page.
    public void showEntryText(int id, String data) {
        // Drops a late reply when another word or entry has replaced this one in the meantime.
        if (currentEntry == null || currentEntry.index != id) {
            return;
        }
        // The parser is chosen by the script of the word, as found in showWord.
        currentEntry = currentEntry.isEnglish ? dictionary.parseEntry(id, data) : dictionary.parseEntryAlt(id, data);
        AppState.LookupResult e = currentEntry;
        // The reference is the text between the TREFW tags with any inner tags stripped, and an
        // empty string when there is none.
        String ref = dictionary.between(data, "<TREFW>", "</TREFW>").replaceAll("<[^>]*>", "").trim();
        tagButton.setTag(ref);
        // Only the ends are trimmed, so an empty phonetic in the middle leaves a double space.
        String phonetics = (e.phonetic1 + " " + e.phonetic2 + " " + e.phonetic3 + " " + e.phonetic4).trim();
        // Loads directly rather than through showHtml, so lastPage, the title and the panels stay
        // as showWord left them.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlHeader()
                + "<h2 class=\"p-en\">" + e.word + "</h2><p class=\"p-en\">" + phonetics + "</p>"
                + e.description + e.examples + e.subtitle + e.verbForm + e.idiom + e.collocations + e.irregular
                + "</body></html>", "text/html", "UTF-8", null);
    }

    // Sentence and auxiliary rows carry their whole text.
    public static void showEntry(MainActivity activity, int id, int index) {
        // index is the row in scratchTable and id the entry id; only the id is kept, so
        // showEntryText drops any reply meant for an earlier word.
        activity.currentEntry = new AppState.LookupResult();
        activity.currentEntry.index = id;
        // A null tag marks that there is no reference for this entry.
        activity.tagButton.setTag(null);
        activity.setWordActions(false);
        activity.showHtml(activity.htmlHeader() + "<p class=\"" + (activity.dictionary.isEnglishMode() ? "p-en" : "p-fa") + "\">"
                + activity.dictionary.scratchTable.texts.get(index) + "</p></body></html>");
    }

    public void showTranslation(String prefix, String suffix) {
        ((TextView) findViewById(R.id.word_title)).setText(prefix + currentEntry.word + suffix);
    }

    // A reference: the word of that text in its table.
    public static void openTag(MainActivity activity, String tag, boolean addToHistory) {
        // The table is picked by the tag's script, and the match is on the exact text. An unknown
        // tag does nothing.
        boolean english = activity.dictionary.isLatinText(tag);
        AppState.EntryTable table = english ? activity.dictionary.englishTable : activity.dictionary.farsiTable;
        int position = table.texts.indexOf(tag);
        if (position >= 0) {
            activity.showWord(table.ids.get(position), addToHistory, english ? 99 : 199);
        }
    }

    // Lists the words that start with word.
    public static void openWord(MainActivity activity, String word) {
        activity.findViewById(R.id.DicDialogPanel).setVisibility(View.GONE);
        activity.setSearchBarVisible(true);
        // Selects the first category, so the word's prefix search runs.
        activity.categoryAdapter.selectedPosition = 0;
        activity.dictionary.dictionaryMode = activity.dictionary.isLatinText(word) ? 99 : 199;
        activity.searchBox.setText(word);
        activity.searchWord(word);
    }

    // pronounce the word
    public static void handleSecondaryAction(MainActivity activity) {
        activity.ttsSpeaker.speak(activity.currentEntry.word);
    }

    // play the word's sample from the server
    public static void handleTertiaryAction(MainActivity activity) {
        try {
            if (activity.mediaPlayer != null) {
                activity.mediaPlayer.release();
            }
            activity.mediaPlayer = new MediaPlayer();
            activity.mediaPlayer.setOnErrorListener(new MediaErrorListener(activity));
            activity.mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // The sample lives at the server's sample path under the entry index, for example
            // .../sample/42.mp3 for index 42. It plays from the prepared listener once loading
            // ends.
            activity.mediaPlayer.setDataSource(activity.getResources().getString(R.string.primarysite) + activity.getResources().getString(R.string.dictionarydir) + "/sample/" + activity.currentEntry.index + ".mp3");
            activity.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A setup failure goes through the same error listener as a playback error.
            new MediaErrorListener(activity).onError(activity.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    // read the examples aloud
    public static void handleQuaternaryAction(MainActivity activity) {
        // Turns the examples' HTML into plain text and replaces the black circle character with a
        // space before speaking.
        activity.ttsSpeaker.speak(Html.fromHtml(activity.currentEntry.examples, Html.FROM_HTML_MODE_LEGACY).toString().replace("\u25CF", " "));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code checked for a speech recognition result; only the top result is
        // used.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                // A whole phrase skips SearchTextWatcher's first-character switch: pick the table by its script here.
                if (categoryAdapter.selectedPosition != 3 && (dictionary.dictionaryMode == 99 || dictionary.dictionaryMode == 199)
                        && !results.get(0).isEmpty()) {
                    // If the first character is at or below '~', it counts as ASCII and picks 99;
                    // anything else picks 199. For example, "hello" gives 99.
                    dictionary.dictionaryMode = results.get(0).charAt(0) <= '~' ? 99 : 199;
                }
                searchBox.requestFocus();
                // Setting the text runs the search box's text watcher, and the cursor is then
                // moved to the end.
                searchBox.setText(results.get(0));
                searchBox.setSelection(searchBox.getText().length());
            }
        }
    }

    public void applyFontSizes() {
        // The WebView's default size follows the English size, and the results rebind so their
        // rows take the new sizes.
        webView.getSettings().setDefaultFontSize(enFontSize);
        resultsList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == enFontSizeSeekBar) {
            enFontSize = progress;
            ((TextView) findViewById(R.id.font_size_title_en)).setTextSize(TypedValue.COMPLEX_UNIT_SP, enFontSize);
        } else {
            faFontSize = progress;
            ((TextView) findViewById(R.id.font_size_title_fa)).setTextSize(TypedValue.COMPLEX_UNIT_SP, faFontSize);
        }
        // The reset box is checked exactly when both sizes are back at 18.
        fontSizeReset.setChecked(enFontSize == 18 && faFontSize == 18);
        applyFontSizes();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // The rows of scratchTable, English ones in the English size and Persian ones in the Persian size.
    public class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The root of simple_list_item_1 is itself the TextView, so the cast holds.
            TextView text = (TextView) holder.itemView;
            String row = dictionary.scratchTable.texts.get(position);
            text.setText(Html.fromHtml(row, Html.FROM_HTML_MODE_LEGACY));
            // Tags are stripped before the script test, so a bolded sentence row is sized by its
            // text. Latin rows use enFontSize, and others use faFontSize.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, dictionary.isLatinText(row.replaceAll("<[^>]*>", "")) ? enFontSize : faFontSize);
        }

        @Override
        public int getItemCount() {
            return dictionary.scratchTable.size();
        }
    }

    // Asks the app's server: -1 startup report, -8 user report, an entry id for the word page.
    public class RequestTask extends AsyncTask<String, Void, String> {
        /**
         * Routes the reply: -1 and -8 are the report codes, and zero or above is an entry id.
         */
        public int requestCode = 0;
        /**
         * Starts true so that a failed first fetch is retried.
         */
        public boolean hasError = true;

        @Override
        protected String doInBackground(String... params) {
            // Spaces are escaped because the query parts of these URLs are not always encoded.
            String primary = params[0].replace(" ", "%20");
            String data = fetch(primary);
            // Retries on the second host by swapping the site prefix. That reply is returned even
            // if it is empty or an error.
            if (hasError) {
                data = fetch(primary.replace(getResources().getString(R.string.primarysite), getResources().getString(R.string.secondarysite1)));
            }
            return data;
        }

        private String fetch(String address) {
            try {
                URLConnection conn = new URL(address).openConnection();
                // Waits up to 10 seconds to connect and 5 seconds between reads; a timeout counts
                // as an error.
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(10000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), AppState.utf8Charset()));
                StringBuilder sb = new StringBuilder();
                // Lines are joined with no separator, so line breaks in the reply are lost.
                for (String line; (line = reader.readLine()) != null; sb.append(line));
                reader.close();
                // A reply counts as an error when it contains <TERROR>, even if it arrived.
                hasError = sb.toString().contains("<TERROR>");
                return sb.toString();
            } catch (Exception e) {
                hasError = true;
                return "";
            }
        }

        @Override
        protected void onPostExecute(String data) {
            if (requestCode == -1) {
                // A non-empty reply marks the startup as reported; continueStartup runs in either
                // case.
                if (!data.equals("")) {
                    startupReported = true;
                    getSharedPreferences(getPackageName(), 0).edit().putBoolean("StartupReported", true).apply();
                }
                continueStartup();
            } else if (requestCode == -8) {
                // For -8 only an error reply shows, as a toast with its TERROR tags removed.
                if (data.contains("<TERROR>")) {
                    Toast.makeText(getApplicationContext(), data.replace("<TERROR>", "").replace("</TERROR>", ""), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode >= 0 && !hasError) {
                showEntryText(requestCode, data);
            } else {
                Toast.makeText(getApplicationContext(), "خطا در ارتباط اینترنتی\nاتصال دستگاه به اینترنت را بررسی نمایید", Toast.LENGTH_LONG).show();
            }
        }
    }
}
