// Stand-in for JxBrowser's PromptDialogParams: a prompt() dialog, with the text the user typed (its default until set).
package com.teamdev.jxbrowser.chromium;

public class PromptDialogParams extends DialogParams
{
  public PromptDialogParams(Browser browser, String url, String message, String defaultText)
  {
    super(browser, url, message);
    this.defaultText = defaultText;
    this.promptText = defaultText;
  }
  public String getDefaultPrompt() { return defaultText; }
  public String getPromptText() { return promptText; }
  public void setPromptText(String text) { promptText = text; }
  private final String defaultText;
  private String promptText;
}
