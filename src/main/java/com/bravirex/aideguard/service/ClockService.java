/*
 * Keeps the configured clocks whose on flag is "on" and finds the one whose time matches the
 * current minute. start or reloadClockConfig must run before lookups; these methods share one
 * lock. cancelAnnounce separately raises a volatile flag for one minute.
 */
package com.bravirex.aideguard.service;

import com.bravirex.aideguard.model.Clock;
import com.bravirex.aideguard.model.GlobalConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClockService {
	private  static  ClockService cs = null;
	private  List<Clock> monitors = new ArrayList<Clock>();
	private  GlobalConfig gc = GlobalConfig.getInstance();
	
	private volatile boolean isCancel = false;
	private volatile int cancelCount = 0;
	public static ClockService getInstance(){
		if (cs==null) {
			cs = new ClockService();
		}
		return cs;
	}
	public synchronized boolean	 start(){
		for(int i = 0;i<gc.getClocks().size();i++){
			Clock clock = gc.getClocks().get(i);
			if (clock.getOn()!=null&&clock.getOn().equals("on")) {
				monitors.add(clock);
			}
		}
		return monitors.size()>0;
	}
	public synchronized boolean isClockOn(){
		return (monitors.size()>0);
	}
	/**
	 * Clearing first matters, since start only appends and a second call would list every enabled
	 * clock twice.
	 */
	public synchronized void reloadClockConfig(){
		monitors.clear();
		start();
	}
	public synchronized Clock getTimeReachClock(){
		// get now Time 
		Clock reachClock = null;
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		for(int i = 0;i<monitors.size();i++){
			// The current time becomes zero-padded 24-hour text, so 7:05 pm is "19:05", and the
			// first clock whose getTime equals it exactly is returned, or null when none does.
			String cmpTime = String.format("%02d:%02d", hour,minute);
			if (cmpTime.equals(monitors.get(i).getTime())) {
				 reachClock = monitors.get(i);
				 break;
			}
		}
		return reachClock;
	}
	
	/**
	 * Sets isCancel for 60 seconds. Each call starts its own timer thread; only the timer of the
	 * latest call clears it.
	 */
	public void cancelAnnounce(){
		isCancel = true;
		// Calls at 0 s and 30 s give counts 1 and 2; the first timer finds 1 no longer current and
		// leaves the flag, the second clears it at 90 s.
		final int count = ++cancelCount;
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(60000);
					if (count == cancelCount)
						isCancel = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	public boolean isCancel(){
		 return isCancel;
	}
}
