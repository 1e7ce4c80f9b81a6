/*
 * Holds the dictionary's in-memory data and the lookup logic over it. The data is word tables of
 * parallel lists read from semicolon-separated asset files, sentence lists with their key-to-index
 * maps, and lists of irregular forms and glossary items. LoadTask fills the core tables off the UI
 * thread, then restores history and favorites and shows the main panels; other tables load in
 * currentTable the first time their mode is used. The shared fields dictionaryMode, searchMode,
 * query and cursor steer every lookup: loadMatches pages through the word table for the mode,
 * search pages through example sentences, and parseEntry or parseEntryAlt turn a tagged entry text
 * into HTML fragments. Because cursor persists between calls, each call continues where the last
 * one stopped.
 */
package app.dictionary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import ir.qualevel.atlasprime2.MainActivity;
import ir.qualevel.atlasprime2.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns every table. The inner classes other than LookupResult are non-static, so they
 * are created through an instance; LoadTask relies on this to write the instance's tables and to
 * read its context, activity and progressView.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused", "RedundantSuppression"})
public class AppState {

    // Words blanked from the start of a multi-word English query in search. They are compared with
    // the already upper-cased word, so entries must be upper case to match.
    public String[] articles = new String[] {"A", "AN"};

    // Plain result of parseEntry or parseEntryAlt. Every string defaults to empty, so the HTML
    // fields can be concatenated or compared with "" without null checks. parseEntryAlt fills only
    // phonetic3 of the four phonetic slots.
    public static class LookupResult {
        public int status = 0;
        public int rank = -1;
        public Boolean isEnglish = true;
        public String word = "";
        public String source = "";
        public int index = 0;
        public String phonetic1 = "";
        public String phonetic2 = "";
        public String phonetic3 = "";
        public String phonetic4 = "";
        public String description = "";
        public String examples = "";
        public String subtitle = "";
        public String expansion = "";
        public String verbForm = "";
        public String idiom = "";
        public String collocations = "";
        public String irregular = "";
    }

    // Word list stored as four parallel lists, where position i of texts, keys, sources and ids
    // describes one entry. Every mutator touches all four lists in the same order so the positions
    // stay aligned. Lookups elsewhere find a position with indexOf on one list and read the other
    // lists at that position.
    public class EntryTable {
        public List<String> texts = new ArrayList<>();
        public List<String> sources = new ArrayList<>();
        public List<String> keys = new ArrayList<>();
        public List<Integer> ids = new ArrayList<>();

        /**
         * Adds one entry at position i and shifts later entries up. An i outside 0..size makes the
         * first add throw; the exception is swallowed, so nothing is added.
         */
        public void insert(int i, String text, String key, String source, int id) {
            try {
                texts.add(i, text);
                keys.add(i, key);
                sources.add(i, source);
                ids.add(i, id);
            } catch (Exception ignored) {
            }
        }

        /**
         * Adds one entry at the end, which keeps file order when a table is loaded row by row.
         */
        public void append(String text, String key, String source, int id) {
            try {
                texts.add(text);
                keys.add(key);
                sources.add(source);
                ids.add(id);
            } catch (Exception ignored) {
            }
        }

        public void clear() {
            try {
                texts.clear();
                keys.clear();
                sources.clear();
                ids.clear();
            } catch (Exception ignored) {
            }
        }

        /**
         * Counts by ids, the list that every mutator changes, so the result equals the length of
         * the other three lists.
         */
        @SuppressWarnings("unused")
        public int size() {
            if (ids != null) {
                return ids.size();
            }
            return 0;
        }

        /**
         * Removes only the first entry whose id equals id, and a missing id leaves the table
         * unchanged. indexOf receives a boxed Integer and compares by value, while remove(i) takes
         * the int overload and removes by position.
         */
        @SuppressWarnings("unused")
        public void removeById(int id) {
            try {
                int i = ids.indexOf(id);
                if (i >= 0) {
                    ids.remove(i);
                    texts.remove(i);
                    keys.remove(i);
                    sources.remove(i);
                }
            } catch (Exception ignored) {
            }
        }

    }
    // Ordered key-value pairs in two parallel lists, with no hashing. put never replaces, so a
    // repeated key keeps its first value for lookup, and every lookup is a linear scan.
    public class KeyValueTable {
        public List<String> keys = new ArrayList<>();
        public List<String> values = new ArrayList<>();

        public void put(String key, String value) {
            try {
                keys.add(key);
                values.add(value);
            } catch (Exception ignored) {
            }
        }

        /**
         * Returns "" both for a missing key and for a key stored with an empty value. A key stored
         * with a null value (the file ended right after its key line) returns null, which search's
         * parsing loop tests for.
         */
        public String lookup(String key) {
            int i = keys.indexOf(key);
            if (i < 0) {
                return "";
            }
            return values.get(i);
        }
    }

    // One row of a result list. text is the displayed word or sentence; index is the entry id in
    // loadMatches or the sentence position in createWordMatch; source is the entry's source column
    // or "-1"/"-2" for sentences.
    public class WordMatch {
        public String text;
        public int index;
        public String source;
    }

    // Loads the data that is always needed on a background thread, then finishes startup on the UI
    // thread. doInBackground writes this instance's fields directly, so they are complete only
    // once onPostExecute runs. Each file is read in its own try, so one missing or malformed asset
    // leaves only that structure empty or partial.
    public class LoadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public Void doInBackground(Void... avoid) {
            // The main English table keeps each row's own source column, because the override
            // passed is empty.
            englishTable = loadTable("atlas-en.lst", "");

            // Farsi rows have three columns, key;text;id, unlike the four that loadTable reads, so
            // they are parsed here and every entry gets source "0".
            EntryTable tF = new EntryTable();
            try (InputStream instream = context.getAssets().open("atlas-fa.lst");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(instream, utf8Charset()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Removes any U+FEFF byte-order mark, which would otherwise become part of the
                    // first key. A row with fewer than three columns or a non-numeric id throws,
                    // which ends reading and keeps only the rows before it.
                    String[] cols = line.replace(String.valueOf(Character.toChars(65279)), "").split(";");
                    tF.append(cols[1], cols[0], "0", Integer.parseInt(cols[2]));
                }
            } catch (Exception ignored) {
            }
            // The table is built in a local variable and assigned after reading, so the field
            // changes from null to a filled table in one step.
            farsiTable = tF;


            // Every row of the grammar list gets source "0".
            englishGrammarTable = loadTable("atlas-en-g.lst", "0");

            // Each value is published just before the next sentence file is read and appears as
            // plain text in progressView.
            publishProgress(2000);
            try {
                // One sentence per line. A line's position in this list is the index that the
                // sentence key file refers to and that createWordMatch reads.
                InputStream instream = context.getAssets().open("atlas-en-sen-data.lst");
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, utf8Charset()));
                String line;
                while ((line = reader.readLine()) != null) {
                    englishSentences.add(line.replace(String.valueOf(Character.toChars(65279)), ""));
                }
                reader.close();
                instream.close();
            } catch (Exception ignored) {
            }

            publishProgress(2007);
            try {
                InputStream instream = context.getAssets().open("atlas-fa-sen-data.lst");
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, utf8Charset()));
                String line;
                while ((line = reader.readLine()) != null) {
                    farsiSentences.add(line.replace(String.valueOf(Character.toChars(65279)), ""));
                }
                reader.close();
                instream.close();
            } catch (Exception ignored) {
            }

            publishProgress(2015);
            try {
                // The key file alternates lines: a key line, then a line of sentence indices
                // separated by ';', for example "RUN" followed by "12;40;7". If the file ends
                // after a key line, the second readLine returns null and that key is stored with a
                // null value.
                InputStream instream = context.getAssets().open("atlas-en-sen-key.lst");
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, utf8Charset()));
                String line;
                while ((line = reader.readLine()) != null) {
                    englishSentenceKeys.put(line.replace(String.valueOf(Character.toChars(65279)), ""), reader.readLine());
                }
                reader.close();
                instream.close();
            } catch (Exception ignored) {
            }

            publishProgress(2021);
            try {
                InputStream instream = context.getAssets().open("atlas-fa-sen-key.lst");
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, utf8Charset()));
                String line;
                while ((line = reader.readLine()) != null) {
                    farsiSentenceKeys.put(line.replace(String.valueOf(Character.toChars(65279)), ""), reader.readLine());
                }
                reader.close();
                instream.close();
            } catch (Exception ignored) {
            }

            // Irregular forms come in groups of three lines: the form, the word that search
            // substitutes for it, and a third line that is read and discarded to keep the groups
            // aligned.
            try {
                InputStream instream = context.getAssets().open("atlas-irr.lst");
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, utf8Charset()));
                String line;
                while ((line = reader.readLine()) != null) {
                    irregularForms.put(line.replace(String.valueOf(Character.toChars(65279)), ""), reader.readLine());
                    reader.readLine();
                }
                reader.close();
                instream.close();
            } catch (Exception ignored) {
            }

            try {
                InputStream instream = context.getAssets().open("atlas-g.lst");
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, utf8Charset()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is one glossary item; "|" marks a line break and becomes the
                    // platform line separator.
                    glossary.add(line.replace(String.valueOf(Character.toChars(65279)), "").replace("|", System.getProperty("line.separator")));
                }
                reader.close();
                instream.close();
            } catch (Exception ignored) {
            }

            return null;
        }

        /**
         * Finishes startup on the UI thread. It restores history and favorites, shows the word
         * list and panels, applies the purchase state and either sends the startup request or
         * continues startup. The whole restore is inside one try, so an exception there skips the
         * remaining saved words but not the UI steps that follow.
         */
        @Override
        public void onPostExecute(Void result) {
            // rebuild the history and favorite tables from the saved word lists
            try {
                // Each saved list is one string of words separated by ';' under its own key, and
                // an unset key gives "" and so no entries. A word is looked up by its text in the
                // English table when its first character is ASCII, and otherwise in the Farsi
                // table. The matching entry's key, source and id are copied, and words no longer
                // present are dropped.
                SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                List<String> history = activity.dictionary.splitBy(preferences.getString("MyDictionary.gvWordArrayListHistory.Word", ""), ';');
                for (int i = 0; i < history.size(); i++) {
                    String word = history.get(i);
                    if (!word.equals("")) {
                        if (activity.dictionary.isLatinText(word)) {
                            // indexOf finds the first entry with this exact text, so a word that
                            // appears in several entries always restores as the first of them.
                            int position = activity.dictionary.englishTable.texts.indexOf(word);
                            if (position >= 0) {
                                activity.dictionary.historyTable.append(word, activity.dictionary.englishTable.keys.get(position), activity.dictionary.englishTable.sources.get(position), activity.dictionary.englishTable.ids.get(position));
                            }
                        } else {
                            int position = activity.dictionary.farsiTable.texts.indexOf(word);
                            if (position >= 0) {
                                activity.dictionary.historyTable.append(word, activity.dictionary.farsiTable.keys.get(position), activity.dictionary.farsiTable.sources.get(position), activity.dictionary.farsiTable.ids.get(position));
                            }
                        }
                    }
                }
                List<String> favorites = activity.dictionary.splitBy(preferences.getString("MyDictionary.gvWordArrayListFavorite.Word", ""), ';');
                for (int i = 0; i < favorites.size(); i++) {
                    String word = favorites.get(i);
                    if (!word.equals("")) {
                        if (activity.dictionary.isLatinText(word)) {
                            int position = activity.dictionary.englishTable.texts.indexOf(word);
                            if (position >= 0) {
                                activity.dictionary.favoriteTable.append(word, activity.dictionary.englishTable.keys.get(position), activity.dictionary.englishTable.sources.get(position), activity.dictionary.englishTable.ids.get(position));
                            }
                        } else {
                            int position = activity.dictionary.farsiTable.texts.indexOf(word);
                            if (position >= 0) {
                                activity.dictionary.favoriteTable.append(word, activity.dictionary.farsiTable.keys.get(position), activity.dictionary.farsiTable.sources.get(position), activity.dictionary.farsiTable.ids.get(position));
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            // An empty filter shows the word list from its start. The input panel and app bar
            // become visible only here, after all core tables are loaded.
            activity.updateWordList("");
            activity.findViewById(R.id.DicSplashPanel).setVisibility(View.GONE);
            activity.findViewById(R.id.DicTextInputPanel).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.appbar).setVisibility(View.VISIBLE);
            activity.contentPanel.setVisibility(View.VISIBLE);

            // Either marker in purchaseState counts as purchased. The check is a substring test,
            // so any state text that contains one of the markers matches.
            if(activity.purchaseState.contains("FREE") || activity.purchaseState.contains("PURCHASED")) {
                activity.onPurchased();
            }else
                activity.onNotPurchased();

            // When the startup has not been reported, a request with code -1 and -1 as word and
            // query is sent; otherwise continueStartup runs directly. The request is asynchronous,
            // so the code after this block runs before the request completes.
            if (!activity.startupReported) {
                String api = activity.getResources().getString(R.string.primarysite) + activity.getResources().getString(R.string.dictionarydir) + "/?word=" + "-1" + "&q=" + "-1" + "&src=" + activity.getResources().getString(R.string.atlassource) + "&ver=" + activity.appVersion() + "&type=" + activity.getResources().getString(R.string.app_type);

                MainActivity.RequestTask w = activity.new RequestTask();
                w.requestCode = -1;
                w.execute(new String[]{api});
            }
            else
            {
                activity.continueStartup();
            }

            // The user report is a separate request with code -8 that also carries the user id and
            // payment method. It does not depend on the startup branch above.
            if (activity.reportUser) {
                String app_info = "&uid=" + activity.userId;
                app_info += "&pm=" + activity.paymentMethod() + "[OK]";
                MainActivity.RequestTask w = activity.new RequestTask();
                w.requestCode = -8;
                w.execute(new String[]{activity.getResources().getString(R.string.primarysite) + activity.getResources().getString(R.string.dictionarydir) + "/?word=" + "-8" + "&q=" + "-8" + "&src=" + activity.getResources().getString(R.string.atlassource) + "&ver=" + activity.appVersion() + "&type=" + activity.getResources().getString(R.string.app_type) + app_info});
            }

            // Focus goes to the search box last, after the panels are made visible.
            activity.searchBox.requestFocus();

            super.onPostExecute(result);
        }

        /**
         * Shows only the first published value. This runs on the UI thread, which is why
         * progressView is written here and not in doInBackground.
         */
        @Override
        public void onProgressUpdate(Integer... values) {
            progressView.setText(values[0].toString());

            super.onProgressUpdate(values);
        }


    }


    // Turns a tagged English entry text into HTML fields. Each section is cut out with between,
    // which keeps the section's own tags, and those tags are then replaced with HTML. The word and
    // source come from the entry in the current table whose id equals base. A negative base
    // returns an empty LookupResult.
    public LookupResult parseEntry(int base, String tdesc) {
        LookupResult item = new LookupResult();
        String source_ = "";
        String word_ = "";
        int index_ = base;
        String phon_ = "";
        String pronounce_ = "";
        Boolean isEnglish_ = true;
        String desc_ = "";
        String ref_w = "";
        String ref_p = "";
        String examples_ = "";
        String expansion_ = ""; // texp
        String irregular_ = ""; // tirr

        // In mode 102 a <TDESCWM> that opens right after </TREFP> is turned into a closing tag.
        // The description extracted below then ends after that reference, which is why the
        // references are not appended again at the end in this mode.
        if (dictionaryMode == 102) {
            tdesc = tdesc.replace("</TREFP><TDESCWM>", "</TREFP></TDESCWM>");
        }

        if (base >= 0) {

            String subst_ = "";                 // tdescs
            String verbSubst_ = "";             // tdescv
            String idioSubst_ = "";             // tdescIdioms
            String colloSubst_ = "";            // tcol

            // Each between call returns the tagged section with its tags, or "" when the section
            // is missing or has no content.
            try {
                // extract description
                between(tdesc, "<TDESC>", "</TDESC>");
                between(tdesc, "<TDESCD>", "</TDESCD>");
                idioSubst_ = between(tdesc, "<TDESCI>", "</TDESCI>");
                between(tdesc, "<TDESCO>", "</TDESCO>");
                subst_ = between(tdesc, "<TDESCS>", "</TDESCS>");
                verbSubst_ = between(tdesc, "<TDESCV>", "</TDESCV>");
                desc_ = between(tdesc, "<TDESCWM>", "</TDESCWM>");

                examples_ = between(tdesc, "<TOXF>", "</TOXF>");
                phon_ = between(tdesc, "<TPHON>", "</TPHON>");
                colloSubst_ = between(tdesc, "<TCOL>", "</TCOL>");
                expansion_ = between(tdesc, "<TEXP>", "</TEXP>");
                irregular_ = between(tdesc, "<TIRR>", "</TIRR>");
                ref_w = between(tdesc, "<TREFW>", "</TREFW>");
                ref_p = between(tdesc, "<TREFP>", "</TREFP>");

                // The entry is found by id, not by position. If base is not an id in the current
                // table, indexOf gives -1 and get throws; word stays empty, source becomes "" and
                // index becomes 0.
                try {
                    EntryTable table = currentTable();
                    int position = table.ids.indexOf(base);
                    word_ = table.texts.get(position);
                    source_ = table.sources.get(position);
                } catch (Exception ignored) {
                    source_ = "";
                    index_ = 0;
                }

            } catch (Exception ignored) {
                // A failure during extraction resets every part, so the result never mixes parsed
                // sections with sections left over from a partial parse.
                source_ = "";
                word_ = "";
                index_ = 0;
                isEnglish_ = true;
                desc_ = "";
                phon_ = "";
                examples_ = "";
                subst_ = "";
                verbSubst_ = "";
                idioSubst_ = "";
                colloSubst_ = "";
                expansion_ = "";
                irregular_ = "";
                ref_w = "";
                ref_p = "";
            }

            item.word = word_;
            item.isEnglish = isEnglish_;
            item.index = index_;
            item.source = source_;
            // The TPHON tags are stripped, and up to four pronunciations split on <BR> fill
            // phonetic1 to phonetic4 in order. For "a<BR>b" only the first two slots are set and
            // the rest stay "", and any parts after the fourth are ignored.
            pronounce_ = phon_.replace("<TPHON>", "").replace("</TPHON>", "");
            if (!pronounce_.equals("")) {
                String[] pr = pronounce_.split("<BR>");
                if (pr.length > 0) {
                    if (pr[0] != null) {
                        item.phonetic1 = pr[0];
                    }
                }
                if (pr.length > 1) {
                    if (pr[1] != null) {
                        item.phonetic2 = pr[1];
                    }
                }
                if (pr.length > 2) {
                    if (pr[2] != null) {
                        item.phonetic3 = pr[2];
                    }
                }
                if (pr.length > 3) {
                    if (pr[3] != null) {
                        item.phonetic4 = pr[3];
                    }
                }
            }

            // Replacements run one after another on the same string. Description blocks and number
            // tags become styled elements, and each Farsi or English paragraph is followed by a
            // horizontal rule.
            desc_ = desc_.replace("<TDESCD>", "<div class=\"p-fa\">").replace("</TDESCD>", "</div>");
            desc_ = desc_.replace("<LNO>", "<strong style=\"color: #0769ed;\">").replace("</LNO>", "</strong>");
            desc_ = desc_.replace("<TFA>", "<p class=\"p-fa\">").replace("</TFA>", "</p><hr />");
            desc_ = desc_.replace("<TEN>", "<p class=\"p-en\">").replace("</TEN>", "</p><hr />");
            // References already inside the description get the same markup as the references
            // appended below, so both display alike.
            desc_ = desc_.replace("<TREFW>", "<p class=\"p-en\" style=\"color: #0000ff;\">REF: ").replace("</TREFW>", "</p>");
            desc_ = desc_.replace("<TREFP>", "<span>").replace("</TREFP>", "</span>");
            // Links in the app's own scheme get the noformat class. The class is added by matching
            // the link prefix, so the rest of each link is unchanged.
            desc_ = desc_.replace("<a href=\"atlas-sokhangu://", "<a class=\"noformat\" href=\"atlas-sokhangu://");

            // Outside mode 102 the references were extracted on their own and are appended after
            // the description; in mode 102 they are already inside it.
            if (dictionaryMode != 102) {
                desc_ += ref_w.replace("<TREFW>", "<p class=\"p-en\" style=\"color: #0000ff;\">REF: ").replace("</TREFW>", "</p>");
                desc_ += ref_p.replace("<TREFP>", "<span>").replace("</TREFP>", "</span>");
            }
            item.description = desc_;

            examples_ = examples_.replace("<TOXF>", "<div class=\"p-en\">").replace("</TOXF>", "</div>");
            examples_ = examples_.replace("<LNO>", "<strong style=\"color: #0769ed;\">").replace("</LNO>", "</strong>");
            // <LB/> becomes a bullet span that holds a filled circle character.
            examples_ = examples_.replace("<LB/>", "<span class=\"obulet\">\u25CF</span>");
            item.examples = examples_;

            irregular_ = irregular_.replace("<TIRR>", "<div class=\"p-en\">").replace("</TIRR>", "</div>");
            irregular_ = irregular_.replace("<TEN>", "<p class=\"p-en\">").replace("</TEN>", "</p><hr />");
            irregular_ = irregular_.replace("<a href=\"atlas-sokhangu://", "<a class=\"noformat\" href=\"atlas-sokhangu://");
            item.irregular = irregular_;

            subst_ = subst_.replace("<TDESCS>", "<div class=\"p-en\">").replace("</TDESCS>", "</div>");
            item.subtitle = formatHtml(subst_);

            verbSubst_ = verbSubst_.replace("<TDESCV>", "<div class=\"p-en\">").replace("</TDESCV>", "</div>");
            item.verbForm = formatHtml(verbSubst_);

            idioSubst_ = idioSubst_.replace("<TDESCI>", "<div class=\"p-en\">").replace("</TDESCI>", "</div>");
            item.idiom = formatHtml(idioSubst_);

            colloSubst_ = colloSubst_.replace("<TCOL>", "<div class=\"p-en\">").replace("</TCOL>", "</div>");
            item.collocations = formatHtml(colloSubst_);

            // The expansion becomes a collapsible block: a title div whose click calls show_exp,
            // and a body div whose header click calls hide_exp. Both handlers receive the fixed
            // ids div_title and div_desc.
            expansion_ = expansion_.replace("<TEXP>", "<div id=\"div_title\" class=\"extra-title1\" onclick=\"show_exp('div_title', 'div_desc');\"><img src=\"arrow2.png\" style=\"height: 32px; margin: 0; padding: 0;\"/></div><div class=\"extra-en\" id=\"div_desc\"> <div class=\"extra-title2\" onclick=\"hide_exp('div_title', 'div_desc');\"><img src=\"arrow1.png\" style=\"height: 32px; margin: 0; padding: 0;\"/></div>").replace("</TEXP>", "</div>");
            item.expansion = formatHtml(expansion_);

            // The expansion is shown only as part of a non-empty subtitle; with no subtitle it
            // remains only in item.expansion.
            if (!item.subtitle.equals("")) {
                item.subtitle += item.expansion;
            }
        }
        return item;
    }

    // Follows the same flow as parseEntry for the non-English tag layout. It extracts fewer
    // sections, converts paragraph tags with formatHtmlByMode and stores the pronunciation whole
    // in phonetic3. In mode 202 it applies the same </TREFP><TDESCWM> rewrite, and the references
    // are not appended again.
    public LookupResult parseEntryAlt(int base, String tdesc) {
        LookupResult item = new LookupResult();
        String word_ = "";
        int index_ = base;
        String pronounce_ = "";
        Boolean isEnglish_ = true;
        String desc_ = "";
        String ref_w = "";
        String ref_p = "";

        String subst_ = "";                 // texp
        String verbSubst_ = "";             // tdescv
        String idioSubst_ = "";             // tdescIdioms
        String colloSubst_ = "";            // tdescColocations

        if (dictionaryMode == 202) {
            tdesc = tdesc.replace("</TREFP><TDESCWM>", "</TREFP></TDESCWM>");
        }

        // A negative base skips parsing and returns the defaults, with isEnglish left true.
        if (base >= 0) {
            int pos0;
            try {
                desc_ = between(tdesc, "<TDESCWM>", "</TDESCWM>");                  //Desc

                pronounce_ = between(tdesc, "<TPHON>", "</TPHON>");
                idioSubst_ = between(tdesc, "<TDESCI>", "</TDESCI>");
                // Here <TDESCO> supplies the collocations, while parseEntry reads collocations
                // from <TCOL>.
                colloSubst_ = between(tdesc, "<TDESCO>", "</TDESCO>");
                // The subtitle comes from the <TEXP> section, which parseEntry uses for its
                // expansion block.
                subst_ = between(tdesc, "<TEXP>", "</TEXP>");
                verbSubst_ = between(tdesc, "<TDESCV>", "</TDESCV>");
                ref_w = between(tdesc, "<TREFW>", "</TREFW>");
                ref_p = between(tdesc, "<TREFP>", "</TREFP>");

                try {
                    EntryTable table = currentTable();
                    // Only the word is taken from the table here; the source is left at
                    // its default.
                    pos0 = table.ids.indexOf(base);
                    word_ = table.texts.get(pos0);
                    // a successful lookup marks the entry as not English
                    isEnglish_ = false;
                } catch (Exception ignored) {
                    word_ = "";
                    index_ = 0;
                }

            } catch (Exception ignored) {
                word_ = "";
                index_ = 0;
                isEnglish_ = true;
                desc_ = "";
                pronounce_ = "";
                subst_ = "";
                verbSubst_ = "";
                idioSubst_ = "";
                colloSubst_ = "";
                ref_w = "";
                ref_p = "";
            }

            item.word = word_;
            item.isEnglish = isEnglish_;
            item.index = index_;

            // The full pronunciation text, including any <BR> separators, goes into phonetic3.
            item.phonetic3 = pronounce_.replace("<TPHON>", "").replace("</TPHON>", "");

            desc_ = desc_.replace("<TDESCWM>", "<div class=\"p-fa\">").replace("</TDESCWM>", "</div>");
            desc_ = desc_.replace("<TREFW>", "<p class=\"p-en\" style=\"color: #0000ff;\">REF: ").replace("</TREFW>", "</p>");
            desc_ = desc_.replace("<TREFP>", "<span>").replace("</TREFP>", "</span>");

            if (dictionaryMode != 202) {
                desc_ += ref_w.replace("<TREFW>", "<p class=\"p-en\" style=\"color: blue;\">REF: ").replace("</TREFW>", "</p>");
                desc_ += ref_p.replace("<TREFP>", "<span>").replace("</TREFP>", "</span>");
            }
            item.description = formatHtmlByMode(desc_);

            subst_ = subst_.replace("<TEXP>", "<div class=\"p-fa\">").replace("</TEXP>", "</div>");
            item.subtitle = formatHtmlByMode(subst_);

            verbSubst_ = verbSubst_.replace("<TDESCV>", "<div class=\"p-fa\">").replace("</TDESCV>", "</div>");
            item.verbForm = formatHtmlByMode(verbSubst_);

            idioSubst_ = idioSubst_.replace("<TDESCI>", "<div class=\"p-fa\">").replace("</TDESCI>", "</div>");
            item.idiom = formatHtmlByMode(idioSubst_);

            colloSubst_ = colloSubst_.replace("<TDESCO>", "<div class=\"p-fa\">").replace("</TDESCO>", "</div>");
            item.collocations = formatHtmlByMode(colloSubst_);
        }
        return item;
    }

    // In modes 410 to 416 the horizontal rule follows each Farsi paragraph; in every other mode it
    // follows each English one. Example: in mode 410, "<TFA>x</TFA><TEN>y</TEN>" gives <p
    // class="p-fa">x</p><hr /><p class="p-en">y</p>.
    public final String formatHtmlByMode(String text) {
        String result;
        if (dictionaryMode >= 410 && dictionaryMode <= 416) {
            result = text.replace("<TFA>", "<p class=\"p-fa\">").replace("</TFA>", "</p><hr />");
            result = result.replace("<TEN>", "<p class=\"p-en\">").replace("</TEN>", "</p>");
        } else {
            result = text.replace("<TFA>", "<p class=\"p-fa\">").replace("</TFA>", "</p>");
            result = result.replace("<TEN>", "<p class=\"p-en\">").replace("</TEN>", "</p><hr />");
        }
        result = result.replace("<LNO>", "<strong style=\"color: #0769ed;\">").replace("</LNO>", "</strong>");
        result = result.replace("<a href=\"atlas-sokhangu://", "<a class=\"noformat\" href=\"atlas-sokhangu://");
        return result;
    }

    // Must be assigned before LoadTask publishes progress, because onProgressUpdate writes to it
    // without a null check.
    public TextView progressView;

    // Reduces a word or phrase to a key in the English table by cleanup and suffix stripping, and
    // returns the first candidate found. Example: "happiness" is upper-cased to HAPPINESS; the
    // NESS branch tries HAPPI, then HAPPY because HAPPI ends in I. When nothing matches,
    // characters are dropped from the end until a key matches. A string that never matches returns
    // its first character, and an input left empty by cleanup returns "a".
    public String findBaseForm(String text) {
        String result = text.trim();

        if (result.equals("")) {
            return "";
        }
        // Always the main English table, whatever dictionaryMode is, so it must already be loaded.
        EntryTable table = englishTable;
        // Text from the first apostrophe on is cut, as in DON'T to DON, but an apostrophe at
        // position 0 is kept. The text is then compared with entry texts before any upper-casing,
        // so an exact display form is returned as typed.
        int p0 = result.indexOf("'");
        if (p0 > 0) {
            result = result.substring(0, p0);
        }
        if (table.texts.contains(result)) {
            return result;
        }

        if (result != null && !result.equals("")) {
            p0 = result.indexOf(",");
            // With exactly one comma, and with a bracket, brace or hyphen present, only the part
            // before the comma is kept.
            if (p0 > 0 && result.lastIndexOf(",") == p0) {
                if (result.contains("(") || result.contains("{") || result.contains("-")) {
                    result = result.substring(0, p0);
                }
            }
            int i;
            for (i = 10; i >= 0; i--) {
                result = result.replace(String.valueOf(i), "");
            }
            // Hyphens and plus signs become spaces, and the other listed punctuation is removed.
            result = result.replace('-', ' ').replace('+', ' ').replace("_", "").replace("'", "").replace(".", "").replace(",", "").replace("!", "").replace("?", "").replace("(", "").replace(")", "").replace("[", "").replace("]", "").replace("\\", "");
            String s = "/";
            // The first pass turns every "/" into a space; later passes replace "  " with one
            // space until none remain. Example: "a//b" becomes "a  b" and then "a b".
            do {
                result = result.replace(s, " ");
                s = "  ";
            } while (result.contains(s));
            result = result.toUpperCase();
        }

        if (table.keys.contains(result)) {
            return result;
        }
        // Text from the first "(" onward is dropped, repeatedly, so "GO (UP) (OFF)" becomes "GO".
        // A "(" at position 0 is left in place.
        p0 = result.indexOf('(');
        while (p0 > 0) {
            result = result.substring(0, p0).trim();
            p0 = result.indexOf('(');
        }
        // While more than three characters remain, the branch for the current ending tries its
        // base forms, then one character is removed and the shorter text is tried as it is. Only
        // one branch runs per pass, so the order of the tests matters. Example: RUNNING tries
        // RUNNE and RUNN, then RUNNIN, RUNNI, RUNN and RUN as the text shortens.
        while (result.length() > 3) {
            if (result.endsWith("ING")) {
                String tmp = result.substring(0, result.length() - "ING".length()) + "E";
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
                tmp = tmp.substring(0, tmp.length() - 1);
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
            } else if (result.endsWith("IER") || result.endsWith("IES") || result.endsWith("IED")) {
                // IER, IES and IED all have length 3, so one substring serves all three: STUDIES
                // gives STUD plus Y, which is STUDY.
                String tmp = result.substring(0, result.length() - "IER".length()) + "Y";
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
            } else if (result.endsWith("IEST")) {
                String tmp = result.substring(0, result.length() - "IEST".length()) + "Y";
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
            } else if (result.endsWith("EST")) {
                // Removing two letters keeps the E (GREATEST gives GREATE), then one more letter
                // gives the bare stem GREAT.
                String tmp = result.substring(0, result.length() - 2);
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
                tmp = tmp.substring(0, tmp.length() - 1);
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
            } else if (result.endsWith("ER")) {
                // The first try drops only the R (LARGER gives LARGE); the second also drops the E
                // (TALLER gives TALL).
                String tmp = result.substring(0, result.length() - 1);
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
                tmp = tmp.substring(0, tmp.length() - 1);
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
            } else if (result.endsWith("OR")) {
                // ACTOR gives ACTE, then ACT.
                String tmp = result.substring(0, result.length() - "OR".length()) + "E";
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
                tmp = tmp.substring(0, tmp.length() - 1);
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
            } else if (result.endsWith("TION")) {
                // Removing three letters leaves the T: CREATION gives CREAT, then CREATE, then
                // CREATE minus two letters, which is CREA.
                String tmp = result.substring(0, result.length() - 3);
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
                tmp += "E";
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
                tmp = tmp.substring(0, tmp.length() - 2);
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
            } else if (result.endsWith("NESS")) {
                String tmp = result.substring(0, result.length() - "NESS".length());
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
                if (tmp.endsWith("I")) {
                    tmp = tmp.substring(0, tmp.length() - 1) + "Y";
                    if (table.keys.contains(tmp)) {
                        return tmp;
                    }
                }
            } else if (result.endsWith("Y")) {
                // QUICKLY gives QUICKL, and because that ends in L, QUICK.
                String tmp = result.substring(0, result.length() - 1);
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
                if (tmp.endsWith("L")) {
                    tmp = tmp.substring(0, tmp.length() - 1);
                    if (table.keys.contains(tmp)) {
                        return tmp;
                    }
                }
            } else if (result.endsWith("S") || result.endsWith("D")) {
                // CATS gives CAT; USED gives USE, then US because USE ends in E.
                String tmp = result.substring(0, result.length() - 1);
                if (table.keys.contains(tmp)) {
                    return tmp;
                }
                if (tmp.endsWith("E")) {
                    tmp = tmp.substring(0, tmp.length() - 1);
                    if (table.keys.contains(tmp)) {
                        return tmp;
                    }
                }
            }
            result = result.substring(0, result.length() - 1);
            if (table.keys.contains(result)) {
                return result;
            }
        }
        // Fallback: returns the longest prefix of at least two characters that is a key.
        while (result.length() > 1) {
            if (table.keys.contains(result)) {
                return result;
            }
            result = result.substring(0, result.length() - 1);
        }

        // Reached when at most one character remains. A single character is returned even if it is
        // not a key.
        if (result.length() > 0) {
            return String.valueOf(result.toCharArray()[0]);
        }
        return "a";
    }

    // Finds example sentences for query and returns at most 50, starting from cursor. The query is
    // normalized into words. The first word that yields sentence keys supplies baseForms (the
    // exact key with keys sharing it as prefix, or a stemmed form), and later words become
    // extraWords. The sentence indices listed for each base form are then filtered by searchMode.
    // baseForms, extraWords and the index list are rebuilt on every call, so calling again with
    // the same query and the advanced cursor returns the next page.
    public final List<WordMatch> search() {
        String q = query;
        // Modes 99 and 199 switch between the English and Farsi sentence lists by the script of
        // the query's first character.
        if (dictionaryMode == 99 && !isLatinText(query)) {
            dictionaryMode = 199;
        } else if (dictionaryMode == 199 && isLatinText(query)) {
            dictionaryMode = 99;
        }

        if (isEnglishMode()) {
            // Upper-casing comes first so that the contraction patterns, written in upper case,
            // can match. Most patterns include a trailing space, so a contraction at the very end
            // of the query stays unexpanded unless a pattern without the space matches it.
            q = q.toUpperCase().replace("\"", " ").replace("/", " ").replace(",", " ").replace(";", " ").replace(".", " ");
            q = q.replace("(", " ").replace(")", " ").replace("*", " ").replace("~", " ").replace("[", " ").replace("]", " ");
            q = q.replace("{", " ").replace("}", " ").replace("?", " ").replace("!", " ").replace(">", " ").replace("<", " ");
            q = q.replace("'D BETTER", " HAD BETTER ").replace("'D ", " WOULD ").replace("'LL ", " WILL ");
            q = q.replace("WON'T ", " WILL NOT ").replace("CAN'T ", " CAN NOT ");
            q = q.replace("HAVEN'T", "HAVE NOT ").replace("HASN'T", "HAS NOT ").replace("DID'T", "DID NOT ").replace("DON'T", "DO NOT ").replace("DOESN'T", "DOES NOT ");
            q = q.replace("'RE ", " ARE ").replace("'VE ", " HAVE ").replace("'M ", " AM ").replace("'S ", " IS ");
            q = q.replace("N'T ", " NOT ");
        }

        // Digits become spaces in both languages, and runs of spaces then collapse to one. As a
        // result splitBy below returns no empty words, and an empty query gives an empty list.
        for (int i = 0; i <= 9; i++) {
            q = q.replace(String.valueOf(i), " ");
        }
        q = q.trim();
        while (q.contains("  ")) {
            q = q.replace("  ", " ");
        }
        KeyValueTable sentenceKeys = isEnglishMode() ? englishSentenceKeys : farsiSentenceKeys;
        List<String> sentences = isEnglishMode() ? englishSentences : farsiSentences;

        // A query whose first character is in the other script is cleared, which leaves no words,
        // so the call returns an empty list.
        if (isEnglishMode() && !isLatinText(q) || !isEnglishMode() && isLatinText(q)) {
            q = "";
        }
        List<String> words = splitBy(q, ' ');

        // Irregular forms are replaced by the base word listed for them, so the keys in the
        // irregular file must be upper case to match. A leading article is blanked only when
        // another word follows, and blanked words are skipped when trueWords is built.
        if (isEnglishMode()) {
            for (int i = 0; i < words.size(); i++) {
                String w = irregularForms.lookup(words.get(i));
                if (!w.equals("")) {
                    words.set(i, w);
                }
            }
            if (words.size() > 1) {
                for (int i = 0; i < articles.length; i++) {
                    if (words.get(0).equals(articles[i])) {
                        words.set(0, "");
                        break;
                    }
                }
            }
        }

        baseForms.clear();
        extraWords.clear();
        List<String> trueWords = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            String w = words.get(i).toUpperCase();
            if (!w.equals("")) {
                trueWords.add(w);
            }
        }
        List<WordMatch> results = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        boolean letterSearch = false;
        char[] chars;
        // A query of a single character in prefix mode lists sentences that begin with that
        // letter. It fills a page of 50 from the shared cursor. When the sentences run out first,
        // it restarts at index 0 with the next character, so "A" continues into "B", up to the last
        // character, so a short list gives a short page.
        if (trueWords.size() == 1 && (chars = trueWords.get(0).toCharArray()).length == 1 && searchMode == 0) {
            letterSearch = true;
            while (results.size() < 50 && chars[0] < Character.MAX_VALUE) {
                while (cursor < sentences.size() && results.size() < 50) {
                    WordMatch wordMatch = createWordMatch(cursor);
                    // A sentence matches when its text starts with the letter, or with <s="
                    // followed by the letter. The test is case-sensitive and the letter is upper
                    // case.
                    if (wordMatch.text.startsWith(trueWords.get(0)) || wordMatch.text.startsWith("<s=\"" + trueWords.get(0))) {
                        results.add(wordMatch);
                    }
                    cursor++;
                }
                // In this branch cursor is a sentence position. In the key search below it is a
                // position in the combined index list, so a cursor left by one kind of search does
                // not carry its meaning to the other.
                if (results.size() < 50) {
                    cursor = 0;
                    chars[0] = (char) (chars[0] + 1);
                    trueWords.set(0, String.valueOf(chars[0]));
                }
            }
        }
        if (!letterSearch) {

            for (int i = 0; i < trueWords.size(); i++) {
                String w = trueWords.get(i);

                // Only the first word that yields keys fills baseForms. A word that yields none
                // leaves it empty, so the next word is tried as the base instead of becoming an
                // extra word.
                if (baseForms.size() == 0) {
                    List<String> keysList = sentenceKeys.keys;
                    List<String> finalKeys = new ArrayList<>();
                    if (w == null) {
                        w = "";
                    }
                    w = w.trim();
                    if (!w.equals("")) {
                        // An exact key match is collected with up to 99 following keys that share
                        // it as prefix. Otherwise, for words longer than three letters, one suffix
                        // rule picks a stem. The while(true) runs at most once and serves only as
                        // a block to break out of.
                        if (keysList.contains(w)) {
                            finalKeys = findPrefixMatches(keysList, w);
                        } else {
                            if (w.length() > 3) {
                                while (true) {
                                    if (w.endsWith("ING")) {
                                        String tmp = w.substring(0, w.length() - 3) + "E";
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        tmp = tmp.substring(0, tmp.length() - 1);
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        break;
                                    }
                                    if (w.endsWith("IER") || w.endsWith("IES") || w.endsWith("IED")) {
                                        String tmp = w.substring(0, w.length() - 3) + "Y";
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        break;
                                    }
                                    if (w.endsWith("IEST")) {
                                        String tmp = w.substring(0, w.length() - 4) + "Y";
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        break;
                                    }
                                    if (w.endsWith("EST")) {
                                        String tmp = w.substring(0, w.length() - 2);
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        tmp = tmp.substring(0, tmp.length() - 1);
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        break;
                                    }
                                    if (w.endsWith("ER")) {
                                        String tmp = w.substring(0, w.length() - 1);
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        tmp = tmp.substring(0, tmp.length() - 1);
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                    } else if (w.endsWith("OR")) {
                                        String tmp = w.substring(0, w.length() - 2) + "E";
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        tmp = tmp.substring(0, tmp.length() - 1);
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        break;
                                    }
                                    if (w.endsWith("TION")) {
                                        String tmp = w.substring(0, w.length() - 3);
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        tmp += "E";
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        tmp = tmp.substring(0, tmp.length() - 2);
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        break;
                                    }
                                    if (w.endsWith("NESS")) {
                                        String tmp = w.substring(0, w.length() - 4);
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        if (tmp.endsWith("I")) {
                                            tmp = tmp.substring(0, tmp.length() - 1) + "Y";
                                            if (keysList.contains(tmp)) {
                                                finalKeys = findPrefixMatches(keysList, tmp);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    if (w.endsWith("Y")) {
                                        String tmp = w.substring(0, w.length() - 1);
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        } else if (tmp.endsWith("L")) {
                                            tmp = tmp.substring(0, tmp.length() - 1);
                                            if (keysList.contains(tmp)) {
                                                finalKeys = findPrefixMatches(keysList, tmp);
                                                break;
                                            }
                                        }
                                        break;
                                    } else if (w.endsWith("S") || w.endsWith("D")) {
                                        String tmp = w.substring(0, w.length() - 1);
                                        if (keysList.contains(tmp)) {
                                            finalKeys = findPrefixMatches(keysList, tmp);
                                            break;
                                        }
                                        if (tmp.endsWith("E")) {
                                            tmp = tmp.substring(0, tmp.length() - 1);
                                            if (keysList.contains(tmp)) {
                                                finalKeys = findPrefixMatches(keysList, tmp);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    break;
                                }
                            }
                            // If no stem matched, a linear scan finds the first key that starts
                            // with the word. Up to 100 consecutive keys that also start with it
                            // are taken, stopping at the first that does not. Example: TRAV
                            // collects TRAVEL and TRAVELS if they follow each other in the key
                            // list.
                            if (finalKeys.size() < 1) {
                                for (int j = 0; j < keysList.size(); j++) {
                                    if (keysList.get(j).startsWith(w)) {
                                        for (int k = 0; k < 100 && k + j < keysList.size(); k++) {
                                            String key = keysList.get(k + j);
                                            if (key.startsWith(w)) {
                                                finalKeys.add(key);
                                            } else {
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Duplicates are skipped, so each base form is looked up only once.
                    for (int j = 0; j < finalKeys.size(); j++) {
                        if (!baseForms.contains(finalKeys.get(j))) {
                            baseForms.add(finalKeys.get(j));
                        }
                    }
                } else {
                    // Extra words are kept once each, in query order.
                    if (!extraWords.contains(w)) {
                        extraWords.add(w);
                    }
                }
            }
            if (baseForms.size() > 0) {
                String keyEntry;
                List<Integer> entryIndices;
                // with extra words every index is read, otherwise only about a hundred per base form
                boolean unlimited = extraWords.size() > 0;
                for (int i = 0; i < baseForms.size(); i++) {
                    keyEntry = sentenceKeys.lookup(baseForms.get(i));

                    entryIndices = new ArrayList<>();
                    // Each key entry is a ';'-separated list of sentence indices, parsed left to
                    // right: "12;40;7" gives 12, 40 and 7. Without extra words, parsing stops once
                    // more than 100 are taken, so at most 101 come from one base form.
                    while (keyEntry != null && keyEntry.length() > 0 && (unlimited || entryIndices.size() <= 100)) {
                        try {
                            int p = keyEntry.indexOf(';');
                            if (p >= 0) {
                                entryIndices.add(Integer.parseInt(keyEntry.substring(0, p)));
                                keyEntry = keyEntry.substring(p + 1);
                            } else {
                                entryIndices.add(Integer.parseInt(keyEntry));
                                keyEntry = null;
                            }
                        } catch (Exception ignored) {
                            // an empty or non-numeric index is skipped
                            keyEntry = keyEntry.indexOf(';') >= 0 ? keyEntry.substring(keyEntry.indexOf(';') + 1) : null;
                        }
                    }

                    // Indices from all base forms are concatenated in base-form order, with
                    // repeats kept, and cursor walks this combined list.
                    indices.addAll(entryIndices);
                }

                // With extra words, or in searchMode 3, every extra word must follow a double
                // quote in the upper-cased sentence; failing that, every one must follow a space.
                // Base forms are not checked again here.
                if (searchMode == 3 || extraWords.size() > 0) {
                    while (cursor < indices.size() && results.size() < 50) {
                        WordMatch wordMatch = createWordMatch(indices.get(cursor));
                        boolean matches = true;
                        for (int j = 0; j < extraWords.size(); j++) {
                            if (!wordMatch.text.toUpperCase().contains("\"" + extraWords.get(j))) {
                                matches = false;
                                break;
                            }
                        }
                        if (!matches) {
                            matches = true;
                            for (int j = 0; j < extraWords.size(); j++) {
                                if (!wordMatch.text.toUpperCase().contains(" " + extraWords.get(j))) {
                                    matches = false;
                                    break;
                                }
                            }
                        }
                        if (matches) {
                            results.add(wordMatch);
                        }
                        cursor++;
                    }
                } else {
                    // Otherwise a sentence matches a base form by where <S=" followed by that form
                    // occurs. searchMode 0 needs it to be the first <S= in the sentence, 2 the
                    // last, and any other value accepts it anywhere. Example: in mode 0 a sentence
                    // whose first marked word is a different form fails, even if the base form is
                    // marked later.
                    while (cursor < indices.size() && results.size() < 50) {
                        WordMatch wordMatch = createWordMatch(indices.get(cursor));
                        for (int j = 0; j < baseForms.size(); j++) {
                            boolean condition;
                            String upper = wordMatch.text.toUpperCase();
                            int pos1 = upper.indexOf("<S=\"" + baseForms.get(j));
                            int pos2 = upper.indexOf("<S=");
                            if (searchMode == 0) {
                                condition = pos1 >= 0 && pos2 == pos1;
                            } else if (searchMode == 2) {
                                pos2 = upper.lastIndexOf("<S=");
                                condition = pos1 >= 0 && pos2 == pos1;
                            } else {
                                condition = pos1 >= 0;
                            }
                            if (condition) {
                                results.add(wordMatch);
                                break;
                            }
                        }

                        // cursor advances for every sentence examined, matching or not, so the
                        // next call resumes after the last one read.
                        cursor++;
                    }
                }
            }
        }

        return results;
    }

    // Lists entries of the current table for the word list, starting from cursor. It returns at
    // most 100 items, except in modes 1000 and 1001, which are unlimited. An empty query is
    // treated as prefix mode. searchMode 2 keeps keys that end with the query, and 1 keeps keys
    // that contain every query word.
    public final List<WordMatch> loadMatches() {
        int lookupType = searchMode;
        if (query.equals("")) {
            lookupType = 0;
        }
        List<WordMatch> items = new ArrayList<>();
        try {
            EntryTable table = currentTable();
            int n = table.size();
            // In prefix mode, a cursor above zero means a page was already served, so listing
            // resumes there without searching again.
            if (lookupType == 0 && cursor > 0) {
                for (int i = cursor; i < n; i++) {
                    WordMatch item = new WordMatch();
                    item.index = table.ids.get(i);
                    if (dictionaryMode != 1001 && dictionaryMode != 1000 && items.size() >= 100) {
                        break;
                    }
                    item.text = table.texts.get(i);
                    item.source = table.sources.get(i);
                    items.add(item);
                    cursor++;
                }
                return items;
            } else {
                // In suffix and all-words mode cursor advances over every scanned key, so a later
                // call resumes scanning after the last key checked.
                for (; cursor < n; cursor++) {
                    String key = table.keys.get(cursor);
                    // After the first key that starts with the trimmed query, entries are listed
                    // in table order without testing their keys. An empty query matches the first
                    // key scanned, so listing starts at cursor.
                    if (lookupType == 0 && key.startsWith(query.trim())) {
                        for (int i = cursor; i < n; i++) {
                            WordMatch item = new WordMatch();
                            item.index = table.ids.get(i);
                            // The limit check comes before cursor advances, so cursor stops on the
                            // first entry not returned and the next call starts with it.
                            if (dictionaryMode != 1001 && dictionaryMode != 1000 && items.size() >= 100) {
                                return items;
                            }
                            item.text = table.texts.get(i);
                            item.source = table.sources.get(i);
                            items.add(item);
                            cursor++;
                        }
                        return items;
                    }
                    if ((lookupType == 2 && key.endsWith(query.trim())) || (lookupType == 1 && matchesAllWords(key, query, false))) {
                        WordMatch item = new WordMatch();
                        item.index = table.ids.get(cursor);
                        if (dictionaryMode != 1001 && dictionaryMode != 1000 && items.size() >= 100) {
                            return items;
                        }
                        item.text = table.texts.get(cursor);
                        item.source = table.sources.get(cursor);
                        items.add(item);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return items;
    }


    // Only the scratch, history and favorite tables exist after construction. The main English and
    // Farsi tables stay null until LoadTask fills them, and each other table stays null until
    // LoadTask or currentTable loads it.
    public AppState(Context context) {
        this.context = context;
        scratchTable = new EntryTable();
        historyTable = new EntryTable();
        favoriteTable = new EntryTable();
    }

    // StandardCharsets is available only from API level 19 (KitKat), so older devices look the
    // charset up by name; both give UTF-8.
    @SuppressWarnings("deprecation")
    public static Charset utf8Charset() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return Charset.forName("UTF-8");
        }
        return StandardCharsets.UTF_8;
    }

    // Text used by search and loadMatches. An empty query makes loadMatches list from the start in
    // prefix mode.
    public String query = "";
    public MainActivity activity;
    // Match rule: in search, 0 needs the first marked word and 2 the last; in loadMatches, 0 is
    // prefix, 1 all words and 2 suffix; 3 turns on extra-word filtering in search.
    public int searchMode = 0;
    // Shared paging position for search and loadMatches. Its meaning depends on which method and
    // branch used it last, and it must be 0 for a call to start a fresh listing.
    public int cursor = 0;
    public final Context context;

    // Selects the table in currentTable, the language in isEnglishMode and details of parsing and
    // formatting; search may switch it between 99 and 199.
    public int dictionaryMode = 99;
    // Filled by LoadTask. Until then it is null, yet findBaseForm, onPostExecute and
    // currentTable's default all read it.
    public EntryTable englishTable = null;
    public EntryTable englishCollocationTable = null;
    public EntryTable englishIdiomTable = null;
    public EntryTable englishPhraseTable = null;
    public EntryTable farsiTable = null;
    public EntryTable farsiCollocationTable = null;
    public EntryTable farsiIdiomTable = null;
    public EntryTable farsiPhraseTable = null;
    public EntryTable stu7Table = null;
    public EntryTable stu8Table = null;
    public EntryTable stu9Table = null;
    public EntryTable stu10Table = null;
    public EntryTable stu11Table = null;
    public EntryTable stu12Table = null;
    public EntryTable stc7Table = null;
    public EntryTable stc8Table = null;
    public EntryTable stc9Table = null;
    public EntryTable stc10Table = null;
    public EntryTable stc11Table = null;
    public EntryTable stc12Table = null;
    public EntryTable englishGrammarTable = null;
    public EntryTable w504Table = null;
    public EntryTable w600Table = null;
    public EntryTable w1001Table = null;
    public EntryTable w2000Table = null;
    public EntryTable w3000Table = null;
    public EntryTable wirrTable = null;
    public EntryTable scratchTable = null;
    public List<CharSequence> suggestions = new ArrayList<>();
    public EntryTable historyTable = null;
    public EntryTable favoriteTable = null;
    public KeyValueTable irregularForms = new KeyValueTable();
    public KeyValueTable englishSentenceKeys = new KeyValueTable();
    public KeyValueTable farsiSentenceKeys = new KeyValueTable();
    public List<String> englishSentences = new ArrayList<>();
    public List<String> farsiSentences = new ArrayList<>();
    // Filled by search on each call; they keep the last call's base keys and extra words.
    public List<String> baseForms = new ArrayList<>();
    public List<String> extraWords = new ArrayList<>();
    public List<String> glossary = new ArrayList<>();



    // Splits at every delimiter, keeping empty pieces between adjacent delimiters but not after a
    // trailing one: "a;;b;" gives a, "" and b. A null or empty string gives an empty list.
    public List<String> splitBy(String s, char d) {

        List<String> result = new ArrayList<>();
        try {
            int p;
            while (s != null && s.length() > 0) {
                p = s.indexOf(d);
                if (p >= 0) {
                    result.add(s.substring(0, p));
                    s = s.substring(p + 1);
                } else {
                    result.add(s);
                    s = null;
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    // Starts at the first exact occurrence of word and takes up to 100 consecutive keys, the word
    // itself included, stopping at the first key that does not start with it. If word is absent
    // the list is empty. Longer keys are found only when they directly follow word in the list.
    public final List<String> findPrefixMatches(List<String> keys, String word) {
        List<String> result = new ArrayList<>();
        int i = keys.indexOf(word);
        if (i >= 0) {
            for (int j = 0; j < 100 && j + i < keys.size(); j++) {
                String key = keys.get(j + i);
                if (key.startsWith(word)) {
                    result.add(key);
                } else {
                    break;
                }
            }
        }
        return result;
    }

    // Maps dictionaryMode to a table, loading the table on first use and caching it in its field.
    // Any mode not listed, such as 99 or 100, uses the main English table. The first call in a new
    // mode reads the asset synchronously on the calling thread.
    public EntryTable currentTable() {
        EntryTable table = englishTable;
        if (dictionaryMode == 1000) {
            table = historyTable;
        } else if (dictionaryMode == 1001) {
            table = favoriteTable;
        } else if (dictionaryMode == 100) {
            // stays on the main English table
        } else if (dictionaryMode == 102) {
            if (englishCollocationTable == null) {
                // The second argument of loadTable forces the source column of every row: "-1" in
                // modes 102 to 104, "-2" in 202 to 204, "0" in 410 to 415, while "" keeps each
                // row's own value.
                englishCollocationTable = loadTable("atlas-en-col.lst", "-1");
            }
            table = englishCollocationTable;
        } else if (dictionaryMode == 103) {
            if (englishIdiomTable == null) {
                englishIdiomTable = loadTable("atlas-en-idm.lst", "-1");
            }
            table = englishIdiomTable;
        } else if (dictionaryMode == 104) {
            if (englishPhraseTable == null) {
                englishPhraseTable = loadTable("atlas-en-phv.lst", "-1");
            }
            table = englishPhraseTable;
        } else if (dictionaryMode == 199 || dictionaryMode == 200) {
            table = farsiTable;
        } else if (dictionaryMode == 202) {
            if (farsiCollocationTable == null) {
                farsiCollocationTable = loadTable("atlas-fa-col.lst", "-2");
            }
            table = farsiCollocationTable;
        } else if (dictionaryMode == 203) {
            if (farsiIdiomTable == null) {
                farsiIdiomTable = loadTable("atlas-fa-idm.lst", "-2");
            }
            table = farsiIdiomTable;
        } else if (dictionaryMode == 204) {
            if (farsiPhraseTable == null) {
                farsiPhraseTable = loadTable("atlas-fa-phv.lst", "-2");
            }
            table = farsiPhraseTable;
        } else if (dictionaryMode == 400) {
            if (stu7Table == null) {
                stu7Table = loadTable("atlas-stu7.lst", "");
            }
            table = stu7Table;
        } else if (dictionaryMode == 401) {
            if (stu8Table == null) {
                stu8Table = loadTable("atlas-stu8.lst", "");
            }
            table = stu8Table;
        } else if (dictionaryMode == 402) {
            if (stu9Table == null) {
                stu9Table = loadTable("atlas-stu9.lst", "");
            }
            table = stu9Table;
        } else if (dictionaryMode == 403) {
            if (stu10Table == null) {
                stu10Table = loadTable("atlas-stu10.lst", "");
            }
            table = stu10Table;
        } else if (dictionaryMode == 404) {
            if (stu11Table == null) {
                stu11Table = loadTable("atlas-stu11.lst", "");
            }
            table = stu11Table;
        } else if (dictionaryMode == 405) {
            if (stu12Table == null) {
                stu12Table = loadTable("atlas-stu12.lst", "");
            }
            table = stu12Table;
        } else if (dictionaryMode == 410) {
            if (stc7Table == null) {
                stc7Table = loadTable("atlas-stc7.lst", "0");
            }
            table = stc7Table;
        } else if (dictionaryMode == 411) {
            if (stc8Table == null) {
                stc8Table = loadTable("atlas-stc8.lst", "0");
            }
            table = stc8Table;
        } else if (dictionaryMode == 412) {
            if (stc9Table == null) {
                stc9Table = loadTable("atlas-stc9.lst", "0");
            }
            table = stc9Table;
        } else if (dictionaryMode == 413) {
            if (stc10Table == null) {
                stc10Table = loadTable("atlas-stc10.lst", "0");
            }
            table = stc10Table;
        } else if (dictionaryMode == 414) {
            if (stc11Table == null) {
                stc11Table = loadTable("atlas-stc11.lst", "0");
            }
            table = stc11Table;
        } else if (dictionaryMode == 415) {
            if (stc12Table == null) {
                stc12Table = loadTable("atlas-stc12.lst", "0");
            }
            table = stc12Table;
        } else if (dictionaryMode == 300) {
            if (w504Table == null) {
                w504Table = loadTable("w504.lst", "");
            }
            table = w504Table;
        } else if (dictionaryMode == 301) {
            if (w600Table == null) {
                w600Table = loadTable("w600.lst", "");
            }
            table = w600Table;
        } else if (dictionaryMode == 302) {
            if (w1001Table == null) {
                w1001Table = loadTable("w1001.lst", "");
            }
            table = w1001Table;
        } else if (dictionaryMode == 303) {
            if (w2000Table == null) {
                w2000Table = loadTable("w2000.lst", "");
            }
            table = w2000Table;
        } else if (dictionaryMode == 304) {
            if (w3000Table == null) {
                w3000Table = loadTable("w3000.lst", "");
            }
            table = w3000Table;
        } else if (dictionaryMode == 305) {
            if (wirrTable == null) {
                wirrTable = loadTable("wirr.lst", "");
            }
            table = wirrTable;
        }

        return table;
    }

    // Modes 199 to 205 and 410 to 416 count as Farsi; every other value, including history and
    // favorites, counts as English.
    public boolean isEnglishMode() {
        return (!(dictionaryMode >= 199 && dictionaryMode <= 205)) && !(dictionaryMode >= 410 && dictionaryMode <= 416);
    }

    // Only the first non-blank character is tested: any char up to '~', the ASCII range, counts as
    // Latin, so "7abc" is Latin. Null and blank text also count as Latin.
    public boolean isLatinText(String text) {
        if (text == null) {
            return true;
        }
        text = text.trim();
        if (text.equals("")) {
            return true;
        }
        char c = text.toCharArray()[0];
        return c <= '~';
    }

    // True exactly for modes 101 to 104 and 201 to 204.
    public boolean isAuxiliaryMode() {
        return (dictionaryMode == 101 || dictionaryMode == 102 || dictionaryMode == 103 || dictionaryMode == 104 || dictionaryMode == 201 || dictionaryMode == 202 || dictionaryMode == 203 || dictionaryMode == 204);
    }

    // True in modes 101 and 201 whatever mode is passed, and otherwise only when the passed mode
    // is 3.
    public boolean isSpecialSearch(int mode) {
        return (dictionaryMode == 101 || dictionaryMode == 201 || mode == 3);
    }

    // Reads an asset with one entry per line in the form key;text;source;id. A non-empty
    // sourceOverride replaces the source column of every row. A row that throws (fewer than four
    // columns or a non-numeric id) ends reading and keeps the rows before it. A missing asset
    // gives an empty table, never null.
    public final EntryTable loadTable(String assetName, String sourceOverride) {
        EntryTable table = new EntryTable();

        try (InputStream instream = context.getAssets().open(assetName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(instream, utf8Charset()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = line.replace(String.valueOf(Character.toChars(65279)), "").split(";");
                if (!sourceOverride.equals("")) {
                    cols[2] = sourceOverride;
                }
                table.append(cols[1], cols[0], cols[2], Integer.parseInt(cols[3]));
            }
        } catch (Exception ignored) {
        }

        return table;
    }


    // Converts paragraph, bold, rule, number and bullet tags to HTML in a fixed order. The
    // double-rule collapse runs after </TFA> and <HR> have both added rules, so "</TFA><HR>"
    // yields a single <hr />. Only pairs present at that moment are collapsed, once each.
    public final String formatHtml(String text) {
        String result;
        result = text.replace("<TFA>", "<p class=\"p-fa\">").replace("</TFA>", "</p><hr />");
        result = result.replace("<TEN>", "<p class=\"p-en\">").replace("</TEN>", "</p>");
        result = result.replace("<TFA2>", "<p class=\"p-fa-bold\">").replace("</TFA2>", "</p>");
        result = result.replace("<TEN2>", "<p class=\"p-en-bold\">").replace("</TEN2>", "</p>");
        result = result.replace("<TFA3>", "<p class=\"p-fa-bold\">").replace("</TFA3>", "</p>");
        result = result.replace("<TEN3>", "<p class=\"p-en-bold\">").replace("</TEN3>", "</p>");
        result = result.replace("<HR>", "<hr />").replace("<hr /><hr />", "<hr />");
        result = result.replace("<LNO>", "<strong style=\"color: #0769ed;\">").replace("</LNO>", "</strong>");
        result = result.replace("<LB/>", "<span class=\"obulet\">\u25CF</span>");
        result = result.replace("<a href=\"atlas-sokhangu://", "<a class=\"noformat\" href=\"atlas-sokhangu://");
        return result;
    }

    // Returns the first section from openTag to the next closeTag after it, with both tags
    // included: between("x<A>hi</A>y", "<A>", "</A>") gives "<A>hi</A>". A missing open or close
    // tag, or a section with nothing between its tags, gives "". The search for the close tag
    // starts at the open tag, so an earlier close tag is ignored.
    public String between(String text, String openTag, String closeTag) {
        String result = "";

        int p = text.indexOf(openTag);
        if (p < 0) {
            return "";
        }

        int q = text.indexOf(closeTag, p);
        if (q < p) {
            return "";
        }

        result = text.substring(p, q + closeTag.length());
        if (result.equals(openTag + closeTag)) {
            result = "";
        }

        return result;
    }

    // Builds a match for sentence position j in the list of the current language; j must be a
    // valid position in that list. The source is "-1" for English and "-2" for Farsi, the same
    // values currentTable forces on the English and Farsi auxiliary tables.
    public final WordMatch createWordMatch(int j) {
        boolean englishMode = isEnglishMode();

        List<String> sentences = englishMode ? englishSentences : farsiSentences;

        WordMatch wordMatch = new WordMatch();
        wordMatch.text = sentences.get(j);
        wordMatch.index = j;
        wordMatch.source = englishMode ? "-1" : "-2";

        return wordMatch;
    }

    // True when every space-separated word of query occurs in text. With startsWith set, each word
    // must instead begin text or follow a space. Matching is case-sensitive, and an empty query
    // gives true. Example: text "GIVE UP" with query "VE UP" is true without startsWith and false
    // with it.
    public boolean matchesAllWords(String text, String query, boolean startsWith) {
        boolean result = true;

        List<String> words = splitBy(query, ' ');
        for (int i = 0; i < words.size(); i++) {
            if (startsWith) {
                if (!(text.contains(" " + words.get(i)) || text.startsWith(words.get(i)))) {
                    result = false;
                    break;
                }
            } else {
                if (!text.contains(words.get(i))) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    // Empties every word table it names but keeps the table objects, so currentTable, which
    // reloads only null fields, serves them empty afterward. History, favorites, scratch, the
    // key-value tables and the sentence lists are left unchanged.
    public void clearTables() {
        if (englishTable != null) {
            englishTable.clear();
        }
        if (englishCollocationTable != null) {
            englishCollocationTable.clear();
        }
        if (englishIdiomTable != null) {
            englishIdiomTable.clear();
        }
        if (englishPhraseTable != null) {
            englishPhraseTable.clear();
        }
        if (farsiTable != null) {
            farsiTable.clear();
        }
        if (farsiCollocationTable != null) {
            farsiCollocationTable.clear();
        }
        if (farsiIdiomTable != null) {
            farsiIdiomTable.clear();
        }
        if (farsiPhraseTable != null) {
            farsiPhraseTable.clear();
        }
        if (stu7Table != null) {
            stu7Table.clear();
        }
        if (stu8Table != null) {
            stu8Table.clear();
        }
        if (stu9Table != null) {
            stu9Table.clear();
        }
        if (stu10Table != null) {
            stu10Table.clear();
        }
        if (stu11Table != null) {
            stu11Table.clear();
        }
        if (stu12Table != null) {
            stu12Table.clear();
        }
        if (stc7Table != null) {
            stc7Table.clear();
        }
        if (stc8Table != null) {
            stc8Table.clear();
        }
        if (stc9Table != null) {
            stc9Table.clear();
        }
        if (stc10Table != null) {
            stc10Table.clear();
        }
        if (stc11Table != null) {
            stc11Table.clear();
        }
        if (stc12Table != null) {
            stc12Table.clear();
        }
        if (englishGrammarTable != null) {
            englishGrammarTable.clear();
        }
        if (w504Table != null) {
            w504Table.clear();
        }
        if (w600Table != null) {
            w600Table.clear();
        }
        if (w1001Table != null) {
            w1001Table.clear();
        }
        if (w2000Table != null) {
            w2000Table.clear();
        }
        if (w3000Table != null) {
            w3000Table.clear();
        }
        if (wirrTable != null) {
            wirrTable.clear();
        }
    }

    // Rewrites a string through a fixed chain of single-character replacements. A few letter
    // variants are first unified, then each letter in a fixed set becomes one ASCII digit or
    // lowercase letter, and other characters pass through. The order matters, because a variant
    // mapped in an early step is mapped again by a later one.
    public String encodeKey(String w) {
        w = w.replace('\u064A', '\u06CC').replace('\u0649', '\u06CC').replace('\u0643', '\u06A9').replace("\u0627\u064B", "\u0627").replace('\u0627', '1').replace('\u0628', '2').replace('\u067E', '3').replace('\u062A', '4');
        w = w.replace('\u062B', '5').replace('\u062C', '6').replace('\u0622', '7').replace('\u0621', '8').replace('\u0686', 'a').replace('\u062D', 'b').replace('\u062E', 'c').replace('\u062F', 'd');
        w = w.replace('\u0630', 'e').replace('\u0631', 'f').replace('\u0632', 'g').replace('\u0698', 'h').replace('\u0633', 'i').replace('\u0634', 'j').replace('\u0635', 'k').replace('\u0636', 'l');
        w = w.replace('\u0637', 'm').replace('\u0638', 'n').replace('\u0639', 'o').replace('\u063A', 'p').replace('\u0641', 'q').replace('\u0642', 'r').replace('\u06A9', 's').replace('\u06AF', 't');
        w = w.replace('\u0644', 'u').replace('\u0645', 'v').replace('\u0646', 'w').replace('\u0648', 'x').replace('\u0647', 'y').replace('\u06CC', 'z');
        return w;
    }

}
