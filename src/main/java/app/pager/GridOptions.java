package app.pager;

/*entrypoint per cui in un init di unaclasse entity si definisce la configurazione del sistema*/
public class GridOptions {

    int minColumns = 2, minRows = 1;
    int pageSize = 50;
    boolean doubleBuffer = true;

    public GridOptions() {
    }

    ;

    public GridOptions setPageSize(int size) {
        pageSize = size;
        return this;
    }


    public GridOptions setMinGrid(int columns, int rows) {
        minColumns = columns;
        minRows = rows;
        return this;
    }

    public GridOptions setDoubleBuffer(boolean option) {
        doubleBuffer = option;
        return this;
    }
}
