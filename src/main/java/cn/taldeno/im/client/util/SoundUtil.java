/*
 * Records the microphone to an AMR-NB file with at most one MediaRecorder at a time. It exposes a
 * raw amplitude scaled by 2700 and an exponentially smoothed version of it, which is reset at each
 * start.
 */
package cn.taldeno.im.client.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

public class SoundUtil {
    private static final String LOGTAG = LogUtil.makeLogTag(SoundUtil.class);  
    
	private MediaRecorder mRecorder = null; 
    private double mEMA = 0.0; 
    private static final double EMA_FILTER = 0.6; 
    
    public double getAmplitude() { 
        // Gives 0 when not recording; for example, a peak of 13500 gives 5.0.
        if (mRecorder != null) 
        	return (mRecorder.getMaxAmplitude() / 2700.0); 
        else 
            return 0; 
        
    } 

    public double getAmplitudeEMA() { 
        double amp = getAmplitude(); 
        // Weights the new reading 0.6 and the old average 0.4, e.g. amp 5 after 2 gives 3 + 0.8 =
        // 3.8.
        mEMA = EMA_FILTER * amp + 0.4 * mEMA; 
        return mEMA; 
    } 
    
    public void start(String name)
    { 
        // Ignored unless external storage is mounted and no recording is running, so a second
        // start call has no effect.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && mRecorder == null) { 
            mRecorder = new MediaRecorder(); 
    		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
    		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); 
    		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); 
    		mRecorder.setOutputFile(name); 
    		try { 
    			mRecorder.prepare(); 
    			mRecorder.start(); 
    			mEMA = 0.0;
    		} catch (Exception e) { 
    			Log.e(LOGTAG, "start Exception"); 
    			// Releasing and clearing the recorder lets a later start try again.
    			mRecorder.release();
    			mRecorder = null;
    		} 
        }
    }
    
    public void stop() 
    {
    	try{
	    	if (mRecorder != null) { 
	    		mRecorder.stop(); 
	    		mRecorder.release(); 
	    		mRecorder = null;
	    	} 
    	}catch(Exception e){
    		Log.e(LOGTAG, "stop Exception");
    		if (mRecorder != null) {
    			mRecorder.release();
    			mRecorder = null;
    		}
    	}
    }
    
}
