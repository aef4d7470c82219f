/*
 * Pairs an APK action with optional arguments.
 */
package com.alsania.show.command;

public class ApkCommand {
  public ApkAction type;
  public Object[] params;

  public ApkCommand(ApkAction type, Object... params) {
    this.type = type;
    this.params = params;
  }

  /**
   * A call with only an action picks this constructor, so params stays null rather than an empty
   * array.
   */
  public ApkCommand(ApkAction type) {
    this.type = type;
  }

  public enum ApkAction {
    CHECKANDINSTALL_APK,
    INSTALL_APK,
    UPDATE_APP;
  }
}
