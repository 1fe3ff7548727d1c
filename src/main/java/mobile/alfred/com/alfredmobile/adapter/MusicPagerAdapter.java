/*
 * Supplies the seven pages of a music pager. Positions 0, 2, 4 and 6 create the service chooser,
 * song chooser, search and queue fragments, and every other position gets a new
 * ActionCallbackHolder. Each content fragment created is also stored in a field, so the hosting
 * screen can reach the song, search and queue pages through the getters. Those getters return null
 * until the pager has asked for that page.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import unnamed.ActionCallbackHolder;
import unnamed.ChooseMusicFragment;
import unnamed.ChooseMusicSongFragment;
import unnamed.ChooseQueueFragment;
import unnamed.MusicPlayerFragment;
import unnamed.SonosSearchFragment;

public class MusicPagerAdapter extends FragmentPagerAdapter {

    private ChooseMusicSongFragment chooseFragment;
    private ChooseMusicFragment serviceFragment;
    private MusicPlayerFragment playerFragment;
    private ChooseQueueFragment queuePlayerFragment;
    private SonosSearchFragment searchMusicServiceFragment;

    public MusicPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
            {
                serviceFragment = ChooseMusicFragment.newInstance();
                return serviceFragment;
            }
            case 2:
            {
                chooseFragment = ChooseMusicSongFragment.newInstance();
                return chooseFragment;
            }
            case 4:
            {
                searchMusicServiceFragment = SonosSearchFragment.newInstance();
                return searchMusicServiceFragment;
            }
            case 6:
            {
                queuePlayerFragment = new ChooseQueueFragment();
                return queuePlayerFragment;
            }

            default:
                return new ActionCallbackHolder();
        }
    }

    /**
     * Returns null until position 2 has been created.
     */
    public ChooseMusicSongFragment getChooseFragment()
    {
        return this.chooseFragment;
    }

    public SonosSearchFragment getSearchMusicServiceFragment() {return this.searchMusicServiceFragment;}

    public ChooseQueueFragment getQueuePlayerFragment() {return this.queuePlayerFragment;}

    @Override
    public int getCount() {
        return 7;
    }

}
