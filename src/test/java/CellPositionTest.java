/*
 * Checks that swapping two cell positions exchanges column, row and flag, and that swapping one
 * with itself changes nothing.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CellPositionTest {
    @Test
    public void swapWithExchangesAllFieldsAndWithItselfKeepsThem() throws Exception {
        Game game = Host.game();
        CellPosition a = new CellPosition(game, null);
        CellPosition b = new CellPosition(game, new EmptyMarker());
        CellPosition.setState(a, 1, 2, true);
        // setPosition leaves b's flag at false, which the swap then moves to a.
        CellPosition.setPosition(b, 3, 4);

        CellPosition.swapWith(a, b);
        assertEquals("3 4 false", text(a));
        assertEquals("1 2 true", text(b));
        CellPosition.swapWith(b, b);
        assertEquals("1 2 true", text(b));
    }

    static String text(CellPosition p) {
        return CellPosition.getCol(p) + " " + CellPosition.getRow(p) + " " + CellPosition.getFlag(p);
    }
}
