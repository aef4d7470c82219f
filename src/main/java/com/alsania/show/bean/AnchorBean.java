/*
 * Builds an anchor's profile and score snapshot from a JSON string. jsonToBean parses the text
 * with org.json, copies each known key into a new bean through the setters, and returns null when
 * the input is null or is not valid JSON. tickets and showId have private setters, so outside code
 * can read them but only jsonToBean can fill them.
 */
package com.alsania.show.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorBean {
  private String anchor_rank;
  private int anchor_uid;
  private String anchor_nickname;
  private String anchor_avatar;
  private String anchor_grade;
  private String greetings;
  private String welcome;
  private String leaveNote;
  private String media_url;
  private int score;
  private int score_up;
  private long hostvalue;
  private int tickets;
  private int showId;

  public String getAnchor_rank() {
    return anchor_rank;
  }

  public void setAnchor_rank(String anchor_rank) {
    this.anchor_rank = anchor_rank;
  }

  /**
   * Missing keys do not fail: optString gives an empty string and optInt or optLong give 0, so the
   * text "{}" yields a bean with blank strings and zero numbers rather than null.
   */
  public static AnchorBean jsonToBean(String jsonToBean) {
    AnchorBean bean = null;
    if (jsonToBean != null) {
      try {
        // Only this constructor can throw JSONException. Because bean is assigned after it,
        // malformed text leaves bean null, and the method returns null after printing the stack
        // trace.
        JSONObject json = new JSONObject(jsonToBean);
        bean = new AnchorBean();
        bean.setAnchor_avatar(json.optString("anchor_avatar"));
        bean.setAnchor_grade(json.optString("anchor_grade"));
        bean.setAnchor_nickname(json.optString("anchor_nickname"));
        bean.setAnchor_uid(json.optInt("anchor_uid"));
        bean.setGreetings(json.optString("greetings"));
        bean.setWelcome(json.optString("welcome"));
        bean.setAnchor_rank(json.optString("anchor_rank"));
        bean.setMedia_url(json.optString("media_url"));
        // The JSON keys leave_note and, below, showid differ from the field names, so renaming a
        // field does not change which key is read.
        bean.setLeaveNote(json.optString("leave_note"));
        bean.setScore(json.optInt("score"));
        bean.setScore_up(json.optInt("score_up"));
        bean.setHostvalue(json.optLong("hostvalue"));
        bean.setTickets(json.optInt("tickets"));
        bean.setShowId(json.optInt("showid"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return bean;
  }

  public int getShowId() {
    return showId;
  }

  private void setShowId(int showId) {
    this.showId = showId;
  }

  public int getTickets() {
    return tickets;
  }

  private void setTickets(int tickets) {
    this.tickets = tickets;
  }

  public String getMedia_url() {
    return media_url;
  }

  public void setMedia_url(String media_url) {
    this.media_url = media_url;
  }

  public String getAnchor_grade() {
    return anchor_grade;
  }

  public void setAnchor_grade(String anchor_grade) {
    this.anchor_grade = anchor_grade;
  }

  public String getAnchor_nickname() {
    return anchor_nickname;
  }

  public void setAnchor_nickname(String anchor_nickname) {
    this.anchor_nickname = anchor_nickname;
  }

  public String getAnchor_avatar() {
    return anchor_avatar;
  }

  public void setAnchor_avatar(String anchor_avatar) {
    this.anchor_avatar = anchor_avatar;
  }

  public int getAnchor_uid() {
    return anchor_uid;
  }

  public void setAnchor_uid(int anchor_uid) {
    this.anchor_uid = anchor_uid;
  }

  public String getGreetings() {
    return greetings;
  }

  public void setGreetings(String greetings) {
    this.greetings = greetings;
  }

  public String getWelcome() {
    return welcome;
  }

  public void setWelcome(String welcome) {
    this.welcome = welcome;
  }

  public String getLeaveNote() {
    return leaveNote;
  }

  public void setLeaveNote(String leaveNote) {
    // A JSON null read through optString arrives as the text "null", so both a real null and that
    // text are stored as an empty string; any other value, including an empty string, is kept as
    // is.
    if(leaveNote == null){
      this.leaveNote = "";
    }else if(leaveNote.equals("null")){
      this.leaveNote = "";
    }else{
      this.leaveNote = leaveNote;
    }
  }

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public int getScore_up() {
    return score_up;
  }

  public void setScore_up(int score_up) {
    this.score_up = score_up;
  }

  public long getHostvalue() {
    return hostvalue;
  }

  public void setHostvalue(long hostvalue) {
    this.hostvalue = hostvalue;
  }
}
