/*
 * Holds eleven on/off display settings for a result list, and all of them start true except window
 * recycling. The string constructor reads the settings from an 11-character mask of '1' and '0'
 * characters. toString writes the same mask back in the same positions, so a saved mask restores
 * the same settings. A null mask, or a mask of any other length, leaves every default in place.
 */
package com.torbetia.portlet;

public class ResultListDisplayOptions 
{  
  private boolean _bShowingCheckboxes = true;
  private boolean _bShowingWeight = true;
  private boolean _bShowingTitle = true;
  private boolean _bShowingContentOptions = true;
  private boolean _bShowingAgentLink = true;
  private boolean _bShowingEmailLink = true;
  private boolean _bShowingIcons = true;
  private boolean _bShowingSummary = true;
  private boolean _bShowingNoResults = true;
  private boolean _bShowingSimilar = true;
  /**
   * This is the only setting that starts false, and it is the mask's last position, index 10.
   */
  private boolean _bRecyclingWindows = false;
  
  
  /**
   * Keeps every default, which toString renders as "11111111110".
   */
  public ResultListDisplayOptions(){}
  public ResultListDisplayOptions(String sMask)
  {
    // A null mask or one of the wrong length returns before any setter runs, so a 10-character
    // mask changes nothing at all.
    if (sMask == null || sMask.length() != 11) { return; }
    // Positions 0 through 10 must keep the same order as the appends in toString, or a saved mask
    // would restore into the wrong settings.
    this.setShowingCheckboxes(this.booleanMaskEntry(sMask, 0));
    this.setShowingWeight(this.booleanMaskEntry(sMask, 1));
    this.setShowingTitle(this.booleanMaskEntry(sMask, 2));
    this.setShowingContentOptions(this.booleanMaskEntry(sMask, 3));
    this.setShowingAgentLink(this.booleanMaskEntry(sMask, 4));
    this.setShowingEmailLink(this.booleanMaskEntry(sMask, 5));
    this.setShowingIcons(this.booleanMaskEntry(sMask, 6));
    this.setShowingSummary(this.booleanMaskEntry(sMask, 7));
    this.setShowingNoResults(this.booleanMaskEntry(sMask, 8));
    this.setShowingSimilar(this.booleanMaskEntry(sMask, 9));
    this.setRecyclingWindows(this.booleanMaskEntry(sMask, 10));
  }
  
  /**
   * Only the character '1' gives true, and '0' or any other character, such as 'Y', gives false.
   */
  private boolean booleanMaskEntry(String sMask, int nIndex)
  { return (sMask.charAt(nIndex) == '1') ? true : false; }
  
  
  public void setShowingCheckboxes(boolean b){ _bShowingCheckboxes = b; }
  public boolean isShowingCheckboxes(){ return _bShowingCheckboxes; }
  
  public void setShowingWeight(boolean b){ _bShowingWeight = b; }
  public boolean isShowingWeight(){ return _bShowingWeight; }
  
  public void setShowingTitle(boolean b){ _bShowingTitle = b; }
  public boolean isShowingTitle(){ return _bShowingTitle; }
  
  public void setShowingContentOptions(boolean b){ _bShowingContentOptions = b; }
  public boolean isShowingContentOptions(){ return _bShowingContentOptions; }
  
  public void setShowingAgentLink(boolean b){ _bShowingAgentLink = b; }
  public boolean isShowingAgentLink(){ return _bShowingAgentLink; }
  
  public void setShowingEmailLink(boolean b){ _bShowingEmailLink = b; }
  public boolean isShowingEmailLink(){ return _bShowingEmailLink; }
  
  public void setShowingIcons(boolean b){ _bShowingIcons = b; }
  public boolean isShowingIcons(){ return _bShowingIcons; }
  
  public void setShowingSummary(boolean b){ _bShowingSummary = b; }
  public boolean isShowingSummary(){ return _bShowingSummary; }
  
  public void setShowingNoResults(boolean b){ _bShowingNoResults = b; }
  public boolean isShowingNoResults(){ return _bShowingNoResults; }
  
  public void setShowingSimilar(boolean b){ _bShowingSimilar = b; }
  public boolean isShowingSimilar(){ return _bShowingSimilar; }
  
  public void setRecyclingWindows(boolean b) { _bRecyclingWindows = b; }
  public boolean isRecyclingWindows() { return _bRecyclingWindows; }
  
  /**
   * Builds the mask as eleven digits in constructor order, so "10000000001" shows only checkboxes
   * and recycles windows.
   */
  public String toString()
  {
    StringBuffer toRet = new StringBuffer();
    // append(int) adds the digit character '1' or '0', which matches what booleanMaskEntry tests
    // for.
    if(this.isShowingCheckboxes()) { toRet.append(1);} else { toRet.append(0); }
    if(this.isShowingWeight()) { toRet.append(1);} else { toRet.append(0); }
    if(this.isShowingTitle()) { toRet.append(1);} else { toRet.append(0); }
    if(this.isShowingContentOptions()) { toRet.append(1);} else { toRet.append(0); }
    if(this.isShowingAgentLink()) { toRet.append(1);} else { toRet.append(0); }
    if(this.isShowingEmailLink()) { toRet.append(1);} else { toRet.append(0); }
    if(this.isShowingIcons()) { toRet.append(1);} else { toRet.append(0); }
    if(this.isShowingSummary()) { toRet.append(1);} else { toRet.append(0); }
    if(this.isShowingNoResults()) { toRet.append(1);} else { toRet.append(0); }
    if(this.isShowingSimilar()) { toRet.append(1);} else { toRet.append(0); }
    if(this.isRecyclingWindows()) { toRet.append(1);} else { toRet.append(0); }
    return toRet.toString();
  }
}
