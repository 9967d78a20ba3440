/*
 * Daemon thread that, every two seconds until isAlive is cleared, writes the JVM's used heap
 * (total minus free) on the given button while the button is visible. Values above 10000 KB show
 * in whole megabytes, so 20480 KB reads " 20 Mb".
 */
package clark.editor;

import javax.swing.JButton;

public class MemoryMonitor extends Thread{

  private JButton monitor;
  public boolean isAlive;

  public MemoryMonitor(JButton monitor){
    this.monitor = monitor;
    setPriority(Thread.MIN_PRIORITY);
    setDaemon(true);
    isAlive = true;
  }

  private void setData(){
    long plus,total,complete;
    plus = Runtime.getRuntime().freeMemory();
    plus /= 1024;
    total = Runtime.getRuntime().totalMemory();
    total /= 1024;
    complete = total - plus;
    String text;
    if (complete > 10000){
      text = " "+(complete/1024)+" Mb";
    }else{
      text = " "+complete+" Kb";
    }
    if (monitor.isVisible()) synchronized(text){
      monitor.setText(text);
    }
  }

  public void run(){
    while(isAlive){
      setData();

      try{
        this.sleep(2000);
      }catch(Exception e){}

    }
  }

}
