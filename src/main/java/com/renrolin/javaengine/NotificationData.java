/*
 * Carries one scheduled notification's text, icons, badge number, delay, repeat flag and id, and
 * flattens it to and from an Android Parcel so it can travel as bytes inside an alarm Intent. The
 * public constructor fills the fields through setNotify; the Parcel constructor reads them back.
 * writeToParcel and the Parcel constructor must keep the same field order, because parcel values
 * are read by position.
 */
package com.renrolin.javaengine;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationData implements Parcelable {
  public String message;
  public String caption;
  public String app;

  public int delay;
  public int iconId;
  public int smallIconId;

  public int badgeNumber;
  public int isRepeated;
  public int id;

  /**
   * Stores the target class as its name and the repeat boolean as 1 or 0, so that every field can
   * be written to a parcel.
   */
  public NotificationData(int pbadgeNumber, int pdelay, String pmessage, String pcaption, int piconId, Class<?> pclass, boolean pisRepeated,
      int pid, int pSmallIconId) {
    setNotify(pbadgeNumber, pdelay, pmessage, pcaption, piconId, pclass, pisRepeated, pid, pSmallIconId);
  }

  public NotificationData(Parcel in) {
    badgeNumber = in.readInt();
    delay = in.readInt();
    message = in.readString();
    caption = in.readString();
    iconId = in.readInt();
    app = in.readString();
    isRepeated = in.readInt();
    id = in.readInt();
    // the small icon id is only read if the parcel still holds data
    if (in.dataPosition() < in.dataSize()) {
      // When a parcel ends right after id, smallIconId keeps its default of 0.
      smallIconId = in.readInt();
    }
  }

  private void setNotify(int pbadgeNumber, int pdelay, String pmessage, String pcaption, int piconId, Class<?> pclass, boolean pisRepeated,
      int pid, int pSmallIconId) {
    badgeNumber = pbadgeNumber;
    delay = pdelay;
    message = pmessage;
    caption = pcaption;
    iconId = piconId;
    app = pclass.getName();
    isRepeated = pisRepeated ? 1 : 0;
    id = pid;
    smallIconId = pSmallIconId;
  }

  @Override
  public String toString() {
    // Shows only the badge number; for example, a badge of 3 prints "3".
    return String.valueOf(badgeNumber);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(badgeNumber);
    dest.writeInt(delay);
    dest.writeString(message);
    dest.writeString(caption);
    dest.writeInt(iconId);
    dest.writeString(app);
    dest.writeInt(isRepeated);
    dest.writeInt(id);
    dest.writeInt(smallIconId);
  }

  public static final Parcelable.Creator<NotificationData> CREATOR = new Parcelable.Creator<NotificationData>() {
    public NotificationData createFromParcel(Parcel in) {
      return new NotificationData(in);
    }

    public NotificationData[] newArray(int size) {
      return new NotificationData[size];
    }
  };
}
