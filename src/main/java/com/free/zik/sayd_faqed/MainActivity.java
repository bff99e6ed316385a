/*
 * A screen that plays ten bundled audio tracks, chosen from a list and controlled either by
 * buttons on the screen or by a pop-up dialog with its own buttons and seek bar. Both sets of
 * controls drive one static MediaPlayer, the track index NumMusicSelected and the play flag.
 * Choosing a track calls ready() to swap in a player for that index, then starts it. Starting
 * playback also starts a background thread that moves a seek bar to follow the player. The side
 * menu opens the store page, an email composer or a privacy dialog, or stops playback and closes
 * the screen.
 */
package com.free.zik.sayd_faqed;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Activity that owns the player state and also listens for selections in the navigation drawer.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Seek bar on the main screen. Its max is the current track's duration in milliseconds and its
     * progress is the playback position.
     */
    private SeekBar seekBar;
    TextView TotalTime, CurrentTime, tv_Title;
    ImageView btn_pre, btn_play, btn_stop, btn_next, btn_replay;
    ListView listView;
    Intent intent;
    TextView textView_item;


    /**
     * Index of the current track, used for both songTitles and sounds. pre() and next() keep it
     * within 0..9 by undoing any step past either end.
     */
    int NumMusicSelected;
    /**
     * Display titles, paired by index with sounds, so both arrays must keep the same length and
     * order.
     */
    String[] songTitles = {"اروع قصيده سيد فاقد خادم أنه على بابك حسين", "الفاتحة النه وفاكدين اثنينه سيد فاقد الموسوي", "سيد فاقد الموسوي - حاجيني حاجيني", "سيد فاقد الموسوي - زينب  صاحو  وينك  رايحة", "سيد فاقد الموسوي - يبوي اريد افرشلك مصلاية الشوك", "سيد فاقد الموسوي - يروحي الأحبهم", "سيد فاقد الموسوي كلبي اشتاكلك كامله", "سيد فاقد باجر يزينب كل اخوتج ميتين", "سيد فاقد عباس انت ربي يا رحمان  يل علعرش", "يلماشي بهل اضعون سيد فاقد"};
    int[] sounds = {R.raw.a1, R.raw.a2, R.raw.a3, R.raw.a4, R.raw.a5, R.raw.a6, R.raw.a7, R.raw.a8, R.raw.a9, R.raw.a10};
    /**
     * The one player shared by every control. ready() replaces it, so code that holds an older
     * reference may find that player released.
     */
    static MediaPlayer sound;
    private SeekBar custom_seekBar;
    int p;
    /**
     * Whether playback is treated as running. check() and customCheck() read it to choose between
     * pause and resume.
     */
    Boolean play = false;
    /**
     * True once a track has been picked from the list. It makes a new polling thread start
     * counting from 0 instead of reading the player's position.
     */
    boolean listViewOnClick = false;
    /**
     * Written by every polling thread, and by the main-screen and dialog threads alike when both
     * run.
     */
    int CurrentPosition = 0;
    TextView custom_Total_time, custom_Current_time, custom_Title;
    ImageView custom_pre, custom_next, custom_play;


    /**
     * Row data for the list, filled in onCreate with one entry per title.
     */
    static final ArrayList<ListViewAdapter> list_items = new ArrayList<>();


    /**
     * Binds the views and wires the drawer, list, buttons and seek bar to the shared player state.
     * Nothing plays until a list row is tapped.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        CurrentTime = findViewById(R.id.tv_Current_time);
        TotalTime = findViewById(R.id.tv_Total_time);
        seekBar = findViewById(R.id.seek);
        tv_Title = findViewById(R.id.tv_Title);
        btn_pre = findViewById(R.id.btn_pre);
        btn_next = findViewById(R.id.btn_next);
        btn_stop = findViewById(R.id.btn_stop);
        btn_play = findViewById(R.id.btn_play);
        btn_replay = findViewById(R.id.btn_replay);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // The transport buttons stay disabled until a track is chosen. This ensures the dialog's
        // views exist before pre() or next() write to them.
        btn_next.setEnabled(false);
        btn_pre.setEnabled(false);
        btn_play.setEnabled(false);
        btn_replay.setEnabled(false);
        btn_stop.setEnabled(false);

        listView = findViewById(R.id.listview);
        sound = MediaPlayer.create(getApplicationContext(), sounds[0]);


        // Builds one row per entry in sounds, taking each title at the same index.
        for (int i = 0; i < sounds.length; i++) {
            list_items.add(new ListViewAdapter(songTitles[i]));
        }

        ListAdapter listAdapter = new ListAdapter(list_items);
        listView.setAdapter(listAdapter);
        sound = new MediaPlayer();

        // Stop swaps in a fresh player for the same track through ready(), leaving it unstarted at
        // the beginning, and shows the play icon.
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                play = false;
                ready();
            }
        });
        // Toggles between pause and resume through check().
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NumMusicSelected >= 0) {
                    check();
                }

            }
        });
        // Replay rebuilds the player for the current track and starts it again from the beginning.
        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ready();
                play = true;
                playSong();
            }
        });
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pre();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        // Tapping a row enables the controls, records the index, builds a player for it, starts
        // playback and opens the dialog. ready() must come before SoundTime() so the labels read
        // the new track's duration.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                play = true;

                btn_next.setEnabled(true);
                btn_pre.setEnabled(true);
                btn_play.setEnabled(true);
                btn_replay.setEnabled(true);
                btn_stop.setEnabled(true);
                listViewOnClick = true;
                NumMusicSelected = position;


                tv_Title.setText(songTitles[position]);
                ready();
                SoundTime();
                playSong();


                // The dialog binds the custom_* views that pre() and next() later update.
                showCustomLayoutSong();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a drag by the user moves the player. Progress set by the polling thread
                // just refreshes the labels below.
                if (fromUser) {

                    sound.seekTo(progress);

                }
                SoundTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Steps back one track. From index 0 it drops to -1, shows a toast and steps back up to 0, so
     * nothing changes.
     */
    private void pre() {

        NumMusicSelected--;
        if (NumMusicSelected < 0) {
            Toast.makeText(getApplicationContext(), "this the first ", Toast.LENGTH_SHORT).show();

            NumMusicSelected++;
        } else {


            // Sets the flag, rebuilds the player, updates both titles and starts both seek-bar
            // threads.
            play = true;

            tv_Title.setText(songTitles[NumMusicSelected]);
            custom_Title.setText(songTitles[NumMusicSelected]);
            ready();
            SoundTime();
            playSong();
            custom_PlaySong();
        }
    }

    /**
     * Steps forward one track. At index 9 the count reaches sounds.length, 10, so it shows a toast
     * and returns to 9.
     */
    void next() {

        NumMusicSelected++;
        if (NumMusicSelected == sounds.length) {
            Toast.makeText(getApplicationContext(), "end of the list", Toast.LENGTH_SHORT).show();
            NumMusicSelected--;
        } else {
            tv_Title.setText(songTitles[NumMusicSelected]);
            custom_Title.setText(songTitles[NumMusicSelected]);

            play = true;
            ready();
            SoundTime();
            playSong();
            custom_PlaySong();
        }
    }

    /**
     * Starts playback and a background thread that polls the player every 50 ms and moves the main
     * seek bar until the position reaches the track's duration, or until that player stops playing
     * or is released.
     */
    void playSong() {

        // Shows the pause icon, since playback is starting.
        btn_play.setImageResource(R.drawable.ic_pause_black_24dp);

        // Captured so the loop checks the player that was current when it started. After ready()
        // releases that player, isPlaying() throws and the loop ends, while the position reads
        // still follow the field.
        final MediaPlayer player = sound;
        final Thread thread = new Thread() {
            @Override
            public void run() {

                // After a list pick the count starts at 0. After a resume it starts from where the
                // player stopped, so the loop condition reflects the remaining time.
                if (listViewOnClick) {
                    CurrentPosition = 0;
                } else {
                    CurrentPosition = sound.getCurrentPosition();
                }

                int Total = sound.getDuration();
                // Resets the bar's range to this track's length before progress is written.
                seekBar.setMax(Total);


                while (CurrentPosition < Total) {
                    try {
                        sleep(50);
                        // Pausing or stopping the player ends this thread. A later resume starts a
                        // new one.
                        if (!player.isPlaying()) {
                            break;
                        }
                        CurrentPosition = sound.getCurrentPosition();
                        seekBar.setProgress(CurrentPosition);


                    } catch (InterruptedException e) {
                        // An interrupt is only logged and the loop keeps polling.
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        // Thrown when the captured player has been released or reset, which ends
                        // the polling.
                        break;
                    }
                }

            }
        };
        sound.start();
        thread.start();
    }

    /**
     * Same as playSong(), but drives the dialog's play icon and seek bar. It needs
     * showCustomLayoutSong() to have bound those views first.
     */
    void custom_PlaySong() {

        custom_play.setImageResource(R.drawable.ic_pause_black_24dp);

        final MediaPlayer player = sound;
        final Thread thread = new Thread() {
            @Override
            public void run() {

                if (listViewOnClick) {
                    CurrentPosition = 0;
                } else {
                    CurrentPosition = sound.getCurrentPosition();
                }

                int Total = sound.getDuration();
                custom_seekBar.setMax(Total);


                while (CurrentPosition < Total) {
                    try {
                        sleep(50);
                        if (!player.isPlaying()) {
                            break;
                        }
                        CurrentPosition = sound.getCurrentPosition();
                        custom_seekBar.setProgress(CurrentPosition);


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        break;
                    }
                }

            }
        };
        sound.start();
        thread.start();
    }

    /**
     * Back closes the drawer if it is open, and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Releases the shared player, so audio stops and its polling threads end when the screen goes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sound.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();



        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles each drawer item, then closes the drawer and reports the selection as handled
     * whatever the id.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Opens the Play Store listing built from this app's own package name.
        if (id == R.id.rate) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);


        } else if (id == R.id.contact) {

            // Any failure to start the email composer, for example when no app handles it, ends in
            // an error toast instead of a crash.
            try {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"gmail.com"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "my mail is ");
                startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Erreur", Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.privacy) {

            showPrivacyDialog();

        } else if (id == R.id.exit) {
            // Exit stops playback before closing the activity. onDestroy() then releases the
            // player.
            sound.stop();
            finish();

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sets the main seek bar's range from the player and writes total and elapsed time as minutes
     * and seconds.
     */
    public void SoundTime() {

        seekBar.setMax(sound.getDuration());
        int duration = seekBar.getMax();


        // For example, 185500 ms gives 185 s, then 3 min and 5 s, shown as "3 : 5". Seconds are
        // not zero-padded.
        int total_Sec = duration / 1000;
        int total_min = total_Sec / 60;
        int total_S = total_Sec % 60;

        // The elapsed time comes from the bar's progress, not from the player, so it is only as
        // fresh as the last setProgress or drag.
        int CurrentPosition = seekBar.getProgress();

        int CurrentSec = CurrentPosition / 1000;
        int CurrentMin = CurrentSec / 60;
        int CurrentS = CurrentSec % 60;

        TotalTime.setText(total_min + " : " + total_S);
        CurrentTime.setText(CurrentMin + " : " + CurrentS);

    }

    /**
     * Reads duration and progress from the dialog's seek bar and writes them to the dialog's
     * labels.
     */
    void timeCustom() {
        // The range is set from the player first, so the duration read back is that of the current
        // track.
        custom_seekBar.setMax(sound.getDuration());
        int duration = custom_seekBar.getMax();


        int total_Sec = duration / 1000;
        int total_min = total_Sec / 60;
        int total_S = total_Sec % 60;

        int CurrentPosition = custom_seekBar.getProgress();

        int CurrentSec = CurrentPosition / 1000;
        int CurrentMin = CurrentSec / 60;
        int CurrentS = CurrentSec % 60;

        custom_Total_time.setText(total_min + " : " + total_S);
        custom_Current_time.setText(CurrentMin + " : " + CurrentS);
    }

    /**
     * Toggles the main screen's playback. Pausing leaves the player at its position. Resuming
     * clears listViewOnClick so the new polling thread continues from that position instead of 0.
     */
    void check() {

        if (play) {
            play = false;
            btn_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            sound.pause();
        } else {
            // Must be cleared before playSong() so its thread reads the current position.
            listViewOnClick = false;
            btn_play.setImageResource(R.drawable.ic_pause_black_24dp);
            play = true;
            playSong();

        }
    }

    /**
     * The dialog's version of check(). It swaps the dialog's icon and starts the dialog's seek-bar
     * thread on resume.
     */
    void customCheck() {

        if (play) {
            play = false;
            custom_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            sound.pause();
        } else {
            listViewOnClick = false;
            custom_play.setImageResource(R.drawable.ic_pause_black_24dp);
            play = true;
            custom_PlaySong();
            // The pause ended both polling threads, so the screen's seek bar is started again too.
            playSong();

        }
    }

    /**
     * Stops, resets and releases the current player, then replaces it with a new one for
     * sounds[NumMusicSelected]. NumMusicSelected must be within 0..sounds.length-1.
     */
    void ready() {
        sound.stop();
        sound.reset();
        sound.release();
        sound = MediaPlayer.create(getApplicationContext(), sounds[NumMusicSelected]);
    }

    /**
     * List adapter whose row count is the number of titles and whose row text comes from the items
     * passed in.
     */
    class ListAdapter extends BaseAdapter {


        ArrayList<ListViewAdapter> songAdapters = new ArrayList<>();

        ListAdapter(ArrayList<ListViewAdapter> items) {
            songAdapters = items;
        }


        @Override
        public int getCount() {
            // The count comes from songTitles, so the items list must hold at least that many
            // entries or getView fails.
            return songTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call and stores its title view in the shared
            // textView_item field.
            View item = getLayoutInflater().inflate(R.layout.listview_item, null);

            textView_item = item.findViewById(R.id.title_item);

            textView_item.setText(songAdapters.get(position).title);


            return item;
        }
    }

    /**
     * Shows the privacy layout in a cancelable dialog. Its rate label opens the same store page as
     * the drawer's rate item.
     */
    public void showPrivacyDialog() {
        View promptView = getLayoutInflater().inflate(R.layout.layout_custom_dialog, null);
        TextView rate = promptView.findViewById(R.id.rate);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(promptView);
        builder.setCancelable(true);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            }
        });


        builder.create().show();

    }

    /**
     * Builds the playback dialog, binds every custom_* view, wires its controls to the same
     * handlers as the main screen and starts its seek-bar thread. It is called after a list pick
     * once ready() has loaded the track.
     */
    public void showCustomLayoutSong() {

        View promptView = getLayoutInflater().inflate(R.layout.custom_layout_song, null);

        custom_Current_time = promptView.findViewById(R.id.custom_Current_time);
        custom_Total_time = promptView.findViewById(R.id.custom_Total_time);
        custom_seekBar = promptView.findViewById(R.id.custom_seek);
        custom_Title = promptView.findViewById(R.id.custom_Title);
        custom_pre = promptView.findViewById(R.id.custom_pre);
        custom_next = promptView.findViewById(R.id.custom_next);
        custom_play = promptView.findViewById(R.id.custom_play);

        // NumMusicSelected has already been set by the list click, so the dialog opens with the
        // current title.
        custom_Title.setText(songTitles[NumMusicSelected]);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(promptView);

        builder.setCancelable(true);

        custom_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customCheck();
            }
        });
        custom_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                next();
            }
        });
        // As on the main screen, only drags by the user seek the player, and every change
        // refreshes the dialog's time labels.
        custom_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    sound.seekTo(progress);

                }
                timeCustom();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        custom_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pre();
            }
        });


        // The thread and labels start before the dialog is shown, since the views already exist in
        // the inflated layout.
        custom_PlaySong();
        timeCustom();
        builder.create().show();

    }

}
