package app.plot;

/**
 * A seed entry of a farm plot list (PlotView in the farm screen, PlantDialog in the farm menu): it
 * carries the plot level it was built for and a selected flag that lets a press plant the seed.
 */
public interface Plot {

    void setLevel(int level);

    int getLevel();

    void setSelected(boolean selected);
}
