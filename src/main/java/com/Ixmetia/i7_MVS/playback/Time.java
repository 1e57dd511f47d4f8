/*
 * Holds a date and time as six int fields, orders two such values through java.util.Calendar, and
 * carries them across Android components as a Parcelable. compare(Time) orders two instants to the
 * second and returns SMALL, EQUAL or LARGE. compare(Time,int) looks only at the calendar dates and
 * tests whether the other date falls within maxDays days after this one. Each comparison builds
 * its own Calendar from the current instance, so the six fields are the only shared state.
 */
package com.Ixmetia.i7_MVS.Playback;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class Time 
implements Parcelable
{
    /**
     * Return values of compare(Time): SMALL when this time is earlier than the other, EQUAL when
     * both fall on the same second, LARGE when this one is later.
     */
    static final int SMALL   = -1;
    static final int EQUAL   = 0;
    static final int LARGE   = 1;

    /**
     * No setter checks its range, and the values reach Calendar.set unchanged. There the month
     * counts from 0 and the default lenient mode rolls overflow forward, so month 12 becomes the
     * first month of the next year.
     */
    private int mYear = 0;	
    private int mMonth = 0;
    private int mDay = 0;
    private int mHour = 0;
    private int mMinute = 0;
    private int mSecond = 0;

    public void setYear(int year){
        mYear = year;
    }

    public int getYear(){

        return mYear;
    }

    public void setMonth(int month){
        mMonth = month;
    }

    public int getMonth(){
        return mMonth;
    }

    public void setDay(int day){
        mDay = day;
    }

    public int getDay(){

        return mDay;
    }

    public void setHour(int hour){
        mHour=hour;
    }

    public int getHour(){

        return mHour;
    }

    public void setMinute(int minute){
        mMinute=minute;
    }

    public int getMinute(){

        return mMinute;
    }

    public void setSecond(int second){
        mSecond=second;
    }

    public int getSecond(){
        return mSecond;
    }
    //支持当前时间开始的时间片有相同时间点 11-26 11:07-11:07就是当前时间开始的时间片
    public boolean compare(Time other,int maxDays){
        // Returns false when this year is later than the other's year. Otherwise it counts the
        // calendar days from this date to the other's date, and a count from 0 to maxDays inclusive
        // gives true.
        boolean bRet = false;
        if(mYear - other.mYear > 0){ 
            bRet = false;
        }
        else{

            Calendar tempC = Calendar.getInstance();
            // Only the date fields are reset. The time of day left by getInstance() is the same
            // for both set() calls, so it cancels in the difference; rounding takes up a
            // daylight-saving hour. Example: the 10th to the 12th of one month gives day = 2. A
            // later this-date gives a negative day and false.
            tempC.set(mYear,mMonth,mDay);
            long startTime = tempC.getTimeInMillis();
            tempC.set(other.mYear,other.mMonth,other.mDay);
            long endTime = tempC.getTimeInMillis();
            long day = Math.round((endTime-startTime)/(1000.0*60*60*24));
            // When the count equals maxDays, every branch of the hour, minute and second tests
            // sets true, so the time of day does not change the result.
            if(day == maxDays){           
                if((mHour - other.mHour)!=0){
                    if(mHour - other.mHour>0){
                        bRet =true;
                    }else{
                        bRet =true;
                    }
                }
                else if((mMinute - other.mMinute)!=0){
                    if(mMinute - other.mMinute>0){
                        bRet =true;
                    }else{
                        bRet =true;
                    }
                }else if((mSecond - other.mSecond)!=0){
                    if(mSecond - other.mSecond>0){
                        bRet =true;
                    }else{
                        bRet =true;
                    }
                }else{			
                    bRet = true;
                }
            }
            else{
                if(day<=maxDays && day >=0){
                    bRet = true;
                }
                else{
                    bRet = false;
                }
            }

        }
        return bRet;
    }
    //支持当前时间开始的时间片有相同时间点 11-26 11:07-11:07就是当前时间开始的时间片
    public synchronized int compare(Time other){
        // All six fields are set here. The millisecond field left by getInstance() is untouched by
        // both set() calls on this one Calendar, so it cancels and the order is decided to the
        // second. Example: 10:00:05 against 10:00:03 on the same day gives LARGE.
        Calendar tempC = Calendar.getInstance();
        tempC.set(this.mYear,this.mMonth,this.mDay,this.mHour,this.mMinute,this.mSecond);
        long startTime = tempC.getTimeInMillis();
        tempC.set(other.mYear,other.mMonth,other.mDay,other.mHour,other.mMinute,other.mSecond);
        long endTime = tempC.getTimeInMillis();

        if (startTime > endTime){
            return LARGE;
        }
        else if (startTime < endTime){
            return SMALL;
        }
        else{
            return EQUAL;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destTime, int flags) {
        // The write order must match the read order in CREATOR exactly, since a parcel holds the
        // six ints without names.
        destTime.writeInt(mYear);
        destTime.writeInt(mMonth);
        destTime.writeInt(mDay);
        destTime.writeInt(mHour);
        destTime.writeInt(mMinute);
        destTime.writeInt(mSecond);
    }

    public static final Parcelable.Creator<Time> CREATOR = new Creator<Time>() {

        @Override
        public Time createFromParcel(Parcel source) {
            // Fields are assigned directly, not through the setters, in writeToParcel's order from
            // year through second.
            Time mTime = new Time();
            mTime.mYear = source.readInt();
            mTime.mMonth = source.readInt();
            mTime.mDay = source.readInt();
            mTime.mHour = source.readInt();
            mTime.mMinute = source.readInt();
            mTime.mSecond = source.readInt();
            return mTime;
        }

        @Override
        public Time[] newArray(int size) {
            return null;
        }
        
    };
}
