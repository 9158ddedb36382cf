package app.content;

/**
 * One function of the function list: its id, the name FormulaParser knows it by, a short
 * description and a line of details.
 */
public final class PlotItem {
    public final String id;
    public final String name;
    public final String description;
    public final String details;

    public PlotItem(String id, String name, String description, String details) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.details = details;
    }
}
