// Stand-in for MagicIndicator's ...commonnavigator.model.PositionData (not served): where one title
// sits in the strip, as a whole cell and as its text.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mRight;
    public int mContentLeft;
    public int mContentRight;
}
