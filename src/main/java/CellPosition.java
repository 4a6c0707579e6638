/**
 * Holds a mutable column, row and boolean flag for one cell and is built only through the
 * package-private constructor, whose marker argument is ignored. Other classes reach the fields
 * through static helpers that take the position first; the setters return the value just stored.
 */
class CellPosition {
    private final Game owner;

    private int col;
    
    private int row;
    
    private boolean flag;

    private CellPosition(Game game) {
        owner = game;
    }

    private void setPosition(int c, int r) {
        col = c;
        row = r;
    }

    private void setState(int c, int r, boolean f) {
        col = c;
        row = r;
        flag = f;
    }

    /**
     * The other side is copied to temporaries first so no field is lost; swapping a position with
     * itself leaves it unchanged.
     */
    private void swapWith(CellPosition other) {
        int tempCol = other.col;
        int tempRow = other.row;
        boolean tempFlag = other.flag;

        other.col = col;
        other.row = row;
        other.flag = flag;

        col = tempCol;
        row = tempRow;
        flag = tempFlag;
    }

    static int getCol(CellPosition position) {
        return position.col;
    }

    static int getRow(CellPosition position) {
        return position.row;
    }

    static int setCol(CellPosition position, int c) {
        return position.col = c;
    }

    static int setRow(CellPosition position, int r) {
        return position.row = r;
    }

    static boolean setFlag(CellPosition position, boolean f) {
        return position.flag = f;
    }

    static void setPosition(CellPosition position, int c, int r) {
        position.setPosition(c, r);
    }

    CellPosition(Game game, EmptyMarker marker) {
        this(game);
    }

    static boolean getFlag(CellPosition position) {
        return position.flag;
    }

    static void setState(CellPosition position, int c, int r, boolean f) {
        position.setState(c, r, f);
    }

    static void swapWith(CellPosition position, CellPosition other) {
        position.swapWith(other);
    }
}
