/*
 * Detects a shake from accelerometer readings through one shared listener whose state is all
 * static. start registers it. onSensorChanged then samples at most every 100 ms and counts fast
 * movements, and five of them without a 500 ms pause count as a shake, at most once per second. In
 * test mode a shake calls CampaignLauncher.registerDebug and listening goes on; otherwise the
 * listener unregisters itself and running becomes false.
 */
package com.cyveria.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class ShakeDetector implements SensorEventListener {

    static private SensorManager sensorManager;
    private static ShakeDetector instance = new ShakeDetector();
    private static Context context;
    private static float   lastX = -1.0f, 
           lastY = -1.0f, 
           lastZ = -1.0f;
    private static long    lastShakeTime = 0;
    private static long    lastSampleTime = 0;
    private static long    lastMotionTime = 0;
    private static int     shakeCount = 0;
    private static boolean running = false;
    

    /**
     * running becomes true only when registration succeeds; a failed registration is undone. Each
     * call registers the shared instance again.
     */
    protected static void start (Context _context) {
        try{
	    	context = _context;
		    sensorManager = (SensorManager) context.getSystemService (Context.SENSOR_SERVICE);
	    	if (null != sensorManager)
	    	{	    		
			    if (sensorManager.registerListener (instance, sensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME))
			    	running = true;
			    else if(sensorManager!=null){ 
			    	sensorManager.unregisterListener (instance);
			    }
	    	}
        }catch(Exception e){
    	//no need to log
        }
    }

    @Override
    public final void onAccuracyChanged (Sensor sensor, int accuracy) {
        /* ignored */
    }
    
    @Override
    public final void onSensorChanged (SensorEvent event) {
    	try{
	        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
	
	        final long now = System.currentTimeMillis();
	        // A pause of over 500 ms with no fast sample restarts the count.
	        if ((now - lastMotionTime) > 500)
	        	shakeCount= 0;
	
	        if ((now - lastSampleTime) > 100) {
	            long  timeDelta = now - lastSampleTime;
	            // Change in the sum of the three axes per millisecond, scaled by 10000. A change
	            // of 10 over 125 ms gives 10 / 125 * 10000 = 800, which is not above the
	            // threshold. The first sample has a huge gap from zero, so its speed is near 0.
	            float speed = Math.abs (event.values[0] + event.values[1] + event.values[2] - lastX - lastY - lastZ) / timeDelta * 10000;
	            if (speed > 800) {
	            	// Needs the fifth fast sample and more than a second since the last shake.
	            	if ((++shakeCount >= 5) && ((now - lastShakeTime) > 1000)) {
	            		lastShakeTime = now;
	            		shakeCount = 0;
	            		if(CyveRiaUtils.testMode)
	            			CampaignLauncher.registerDebug();
	            		else
	            		{	
	            			try{
	            				if (null != sensorManager) {
				            		sensorManager.unregisterListener (instance);
						        	sensorManager = null;
						        	running = false;
	            				}
	            			}catch(Exception e){
	            		    	//no need to log
	            		    }
	            		}
	    		    }
	            	// Updated only on fast samples, which is what the 500 ms reset measures
	            	// against.
	            	lastMotionTime = now;
	            }
	            lastSampleTime = now;
	            lastX = event.values[0];
	            lastY = event.values[1];
	            lastZ = event.values[2];
	        }
    	}catch(Exception e){
	    	//no need to log
	    }
    }

    public static boolean isRunning() {
        return running;
    }
}
