/*
 * Pairs an int code with arguments; passing none yields an empty array, not null.
 */
package com.alsania.show.command;

public class CodedCommand {
  public int code;
  public Object params[];

  public CodedCommand(int code, Object... params) {
    this.code = code;
    this.params = params;
  }
}
