package clark.extract;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Helper class for connecting a slider with a label showing its
  * current value.
  */


class SliderListener implements ChangeListener {
  JLabel l;

  public SliderListener( JLabel ll ) { l = ll; }

  public void stateChanged( ChangeEvent e ) {
    JSlider js=(JSlider) e.getSource() ;
    // The leading spaces pad the label text.
    l.setText( "   Value : " + js.getValue() );
  }

}
