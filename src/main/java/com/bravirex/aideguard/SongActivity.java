/*
 * Lists ten bundled songs and marks the one whose raw resource id equals the song id stored in the
 * GlobalConfig singleton. Tapping a row plays that song, shows a notice with its name in the
 * current language, stores its id in GlobalConfig and moves the selected mark to it. The adapter
 * and the click listener share one list, so selection changes show after notifying the adapter.
 */
package com.bravirex.aideguard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravirex.aideguard.adapt.SongAdapter;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.model.Song;
import com.bravirex.aideguard.util.Comm;
import com.bravirex.aideguard.util.Config;

import java.util.ArrayList;
import java.util.List;

public class SongActivity extends BaseActivity {
    private SongAdapter mAdapter;
    private ListView songlist;
    /**
     * Replaced in onCreate by initDefaultSong's list, which is also handed to the adapter, so
     * setSelected calls here change what the adapter draws.
     */
    private List<Song> songs = new ArrayList<Song>();
    private GlobalConfig gc = GlobalConfig.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);

        super.initNavigationBar(SongActivity.this, null, R.drawable.backbtn, null, 0,
                getString(R.string.tittleText6), null);
        //init soundlist
        songlist = (ListView)findViewById(R.id.songlist);
        songs = initDefaultSong();
        mAdapter = new SongAdapter(this,songs);
        songlist.setAdapter(mAdapter);
        songlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the tapped row position, which indexes the same list the adapter shows.
                Song song = songs.get(i);
                Comm.playMusic(SongActivity.this, song.getFileId());
                if(Config.isCNLanuage) {
                    showAlert(String.format("选择歌曲%s", song.getCnName()));
                }
                else{
                    showAlert(String.format("选择歌曲%s", song.getEnName()));
                }

                // Stores the raw resource id globally; initDefaultSong compares against it to
                // restore the mark.
                gc.setSongNameId(song.getFileId());

                //盖章
                for(int j=0;j<songs.size();j++){
                    // Clearing every flag before setting one keeps a single song marked.
                    songs.get(j).setSelected(false);
                }
                songs.get(i).setSelected(true);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private List<Song> initDefaultSong(){
        List<Song> songs = new ArrayList<Song>();
        songs.add(new Song(R.raw.music01,"Uplift","举起",false));
        songs.add(new Song(R.raw.music02,"Twinkle","闪烁",false));
        songs.add(new Song(R.raw.music03,"Slow Rise","缓慢上升",false));
        songs.add(new Song(R.raw.music04,"Constellation","星座",false));
        songs.add(new Song(R.raw.music05,"Circuit","电路",false));
        songs.add(new Song(R.raw.music06,"Chimes","钟声",false));
        songs.add(new Song(R.raw.music07,"Waves","波浪",false));
        songs.add(new Song(R.raw.music08,"Summit","山顶",false));
        songs.add(new Song(R.raw.music09,"Silk","丝绸",false));
        songs.add(new Song(R.raw.music10,"Radiate","辐射",false));

        //盖章
        for(int i=0;i<songs.size();i++){
            // If the stored id matches none of the ten songs, no row starts marked.
            if(songs.get(i).getFileId()==gc.getSongNameId()){
                songs.get(i).setSelected(true);
            }
        }

        return songs;
    }

    private void showAlert(final String alertText){
        // Posting to the list view defers the dialog until the current click handling on the UI
        // thread has finished.
        songlist.post(new Runnable() {
            @Override
            public void run() {
                Comm.showDialog("提示", alertText, SongActivity.this);
            }
        });
    }

    @Override
    public void endActivity() {
        finish();
    }
}
