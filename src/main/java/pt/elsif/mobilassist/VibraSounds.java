/*
 * Signals a failure by playing the falha sound and vibrating for one second. Each effect is
 * enabled only while its static flag equals 1.
 */
package pt.elsif.mobilassist;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

public class VibraSounds {

    /**
     * Static and shared app-wide; 1 enables the effect and any other value disables it.
     */
    public static int VibraAlerta = 1;
    public static int TocaSonsAlerta = 1;

    
    public static void Play_Fail(Context ctx){
        // Toca e Vibra por algum motivo
        if(TocaSonsAlerta == 1){
            MediaPlayer mp = MediaPlayer.create(ctx, R.raw.falha);
            mp.setVolume(1, 1);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    // Releases the player when playback ends, because no reference to it is kept.
                    player.release();
                }
            });
            mp.start();
        }

        if(VibraAlerta == 1) {
            Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
        }
    }
}
