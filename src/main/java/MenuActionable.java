/**
 * Receives chosen menu items with their action code, and plays move and select sounds.
 */
interface MenuActionable {
    void doAction(int item,int action);
    void changeSound();
    void selectSound();
}
