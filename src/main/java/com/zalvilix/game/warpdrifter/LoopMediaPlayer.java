/*
 * Plays one raw resource on loop through a single static MediaPlayer, with volume given on a 0 to
 * 100 scale. create builds and prepares the player, stop halts and releases it, and setVolume and
 * isRunning act on that same static state.
 */
package com.zalvilix.game.warpdrifter;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class LoopMediaPlayer {
    /**
     * Every create overwrites this one static reference, so stop and setVolume reach only the
     * newest player; call stop before creating another.
     */
    private static MediaPlayer mCurrentPlayer;
    private Context mContext = null;
    private static boolean mediaPlayerStarted;
    private static boolean mediaPlayerRunning;
    private static int volumeOutof100;

    private LoopMediaPlayer(Context context, int resid, int volume) throws IOException {
        mContext = context;
        volumeOutof100 = volume;
        mediaPlayerRunning = true;
        AudioAttributes mediaAttr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();
        Uri u = Uri.parse("android.resource://"+
                mContext.getPackageName()+"/"+resid);
        mCurrentPlayer = new MediaPlayer();
        // Playback starts from the prepared callback, which is also the only place
        // mediaPlayerStarted is set.
        mCurrentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mCurrentPlayer.start();
                mediaPlayerStarted = true;
            }

        });


        mCurrentPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // its completion handling.
                return false;
            }
        });
        mCurrentPlayer.setDataSource(mContext, u);
        mCurrentPlayer.setAudioAttributes(mediaAttr);
        // Volume maps linearly to 0 to 1, for example 50 becomes 0.5 on both channels.
        mCurrentPlayer.setVolume(volumeOutof100/100f, volumeOutof100/100f);
        mCurrentPlayer.setLooping(true);
        mCurrentPlayer.prepare();
    }

    public static LoopMediaPlayer create(Context context, int resid, int volume)
            throws IOException {
        return new LoopMediaPlayer(context, resid, volume);
    }

    public static void stop(){
        // The flag is cleared first, so isRunning reports false even if stop throws, for example
        // when no player was created or it was already stopped and released. The next create
        // makes a new player.
        mediaPlayerRunning = false;
        try{
            mCurrentPlayer.stop();
            mCurrentPlayer.release();
        }catch (Exception e){
            Log.w("mediaplayerDebug.stop", e);
        }
    }

    public static void setVolume(int volume){
        try{
            mCurrentPlayer.setVolume(volume/100f, volume/100f);
            // The stored volume changes only after setVolume succeeds; on an exception the old
            // value is kept.
            volumeOutof100 = volume;
        }catch (Exception e){
            Log.w("exception", e);
        }
    }


    public static boolean isRunning(){
        return mediaPlayerRunning;
    }
}
