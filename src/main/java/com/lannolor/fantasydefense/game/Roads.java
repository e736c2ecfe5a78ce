/*
 * Builds a level's road layout on a tile grid with one extra border cell on each side.
 * setRoadTables must size the tables first. Then each road gets nodes: node 0 is an absolute start
 * cell in the bordered grid, and each later node is a move along one axis. createRoads walks those
 * moves, ORing direction bits into cells. setAppropriateRoadTiles then adds the matching bits from
 * neighbours and swaps every mask for a frame index, after which the portals are created. The
 * temporary grid is released at the end, so createRoads can run only once per setRoadTables.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.agave.system.log.Logger;
import com.lannolor.fantasydefense.GameTemplate;

public class Roads {

    private static final Logger log = Logger.getLogger("Roads");


    private int roadNum = 1;

    private int[][] roadNodesX;
    private int[][] roadNodesY;

    private int maxNodeCount = 100;

    private int roadNodeCount[];

    /**
     * Holds direction bit masks while roads are built and frame indices after
     * setAppropriateRoadTiles. The temp grid only collects the new frames before they are copied
     * across.
     */
    private int[][] roadTileFrames;
    private int[][] tempRoadTileFrames;

    // Definitions
    private static final int TOP = 4;
    /**
     * Direction bits are BOTTOM 1, LEFT 2, TOP 4 and RIGHT 8, so masks 0 to 15 cover every
     * combination. The negative markers below are never valid masks, and the >= 0 tests skip them.
     */
    private static final int RIGHT = 8;
    private static final int BOTTOM = 1;
    private static final int LEFT = 2;
    public static final int EMPTY = -1;
    public static final int DEFENDER = -2;
    public static final int OBJECT = -3;

    public Roads() {
    }


    public int getRoadCount() {
        return roadNum;
    }


    public void setRoadCount(int _roadnum) {
        this.roadNum = _roadnum;
    }


    public void setRawRoadTile(int tileX, int tileY, int idx) {
        // Raw access uses bordered coordinates 0 to levelWidth + 1 and 0 to levelHeight + 1;
        // writes outside that range are ignored.
        if (tileX < 0 || tileY < 0 || tileX >= GameTemplate.levelWidth + 2
                || tileY >= GameTemplate.levelHeight + 2
                )
            return;
        this.roadTileFrames[tileX][tileY] = idx;
    }


    public void setTempRoadTile(int tileX, int tileY, int idx) {
        if (tileX < 0 || tileY < 0 || tileX >= GameTemplate.levelWidth + 2
                || tileY >= GameTemplate.levelHeight + 2
                )
            return;
        this.tempRoadTileFrames[tileX][tileY] = idx;
    }


    public void setRawRoadTileAnd(int tileX, int tileY, int idx) {
        if (tileX < 0 || tileY < 0 || tileX >= GameTemplate.levelWidth + 2
                || tileY >= GameTemplate.levelHeight + 2
                )
            return;
        // EMPTY is -1, which has every bit set, so ORing into it would leave -1; an empty cell is
        // overwritten instead. RIGHT on an empty cell gives 8, and then LEFT gives 10.
        if (this.roadTileFrames[tileX][tileY] == EMPTY)
            this.roadTileFrames[tileX][tileY] = idx;
        else
            this.roadTileFrames[tileX][tileY] = this.roadTileFrames[tileX][tileY]
                    | idx;
    }


    public void setRoadTile(int tileX, int tileY, int idx) {
        // Shifts level coordinates by one into the bordered grid. The bound lets tileX reach
        // levelWidth, which writes the far border column; raw index 0 cannot be reached from here.
        if (tileX < 0 || tileY < 0 || tileX >= GameTemplate.levelWidth + 1
                || tileY >= GameTemplate.levelHeight + 1
                )
            return;
        this.roadTileFrames[tileX + 1][tileY + 1] = idx;
    }


    public int getRoadTile(int tileX, int tileY) {
        // Unlike the raw getter, this reads only cells inside the level; border cells come back as
        // EMPTY.
        if (tileX < 0 || tileY < 0 || tileX >= GameTemplate.levelWidth
                || tileY >= GameTemplate.levelHeight) return EMPTY;
        return this.roadTileFrames[tileX + 1][tileY + 1];
    }


    public int getRawRoadTile(int tileX, int tileY) {
        if (tileX < 0 || tileY < 0 || tileX >= GameTemplate.levelWidth + 2
                || tileY >= GameTemplate.levelHeight + 2
                )
            return EMPTY;
        return this.roadTileFrames[tileX][tileY];
    }


    public void addRoadNode(int x, int y, int road) {
        // Nodes for a road beyond the count set in setRoadTables are dropped.
        if (road >= roadNum) return;
        int node = roadNodeCount[road];
        // Later nodes move along one axis only; if both offsets are given, the vertical one is
        // discarded.
        if (node > 0 && x != 0 && y != 0) {
            y = 0;
        }
        roadNodesX[road][node] = x;
        roadNodesY[road][node] = y;
        // The count stops at maxNodeCount - 1, so extra nodes keep overwriting slot 99 instead of
        // running past the arrays.
        if (node < maxNodeCount - 1) roadNodeCount[road]++;
    }


    public int getRoadNodeCount(int road) {
        return roadNodeCount[road];
    }


    public int getRoadNodeX(int road, int node) {
        return roadNodesX[road][node];
    }


    public int getRoadNodeY(int road, int node) {
        return roadNodesY[road][node];
    }


    public void setAppropriateRoadTiles() {
        // Collect connections from neighbouring tiles

        for (int i = 1; i < GameTemplate.levelWidth + 1; i++) {
            for (int j = 1; j < GameTemplate.levelHeight + 1; j++) {
                // Pass one gives each road cell inside the border the bit for any neighbour
                // pointing back at it; for example, the cell right of one with RIGHT gains LEFT.
                // Border cells are read here as neighbours but never updated.
                if (getRawRoadTile(i, j) >= 0) {
                    int tiles = 0;
                    if (getRawRoadTile(i, j + 1) >= 0
                            && (getRawRoadTile(i, j + 1)
                            & Roads.TOP) > 0) {
                        tiles |= Roads.BOTTOM;
                    }
                    if (getRawRoadTile(i - 1, j) >= 0
                            && (getRawRoadTile(i - 1, j)
                            & Roads.RIGHT) > 0) {
                        tiles |= Roads.LEFT;
                    }
                    if (getRawRoadTile(i, j - 1) >= 0
                            && (getRawRoadTile(i, j - 1)
                            & Roads.BOTTOM) > 0) {
                        tiles |= Roads.TOP;
                    }
                    if (getRawRoadTile(i + 1, j) >= 0
                            && (getRawRoadTile(i + 1, j)
                            & Roads.LEFT) > 0) {
                        tiles |= Roads.RIGHT;
                    }
                    setRawRoadTileAnd(i, j, tiles);
                }
            }
        }

        // Rearrangements
        for (int i = 1; i < GameTemplate.levelWidth + 1; i++) {
            for (int j = 1; j < GameTemplate.levelHeight + 1; j++) {
                // Pass two maps each mask to a frame: two-way corners 0 to 3, straights 4
                // (vertical) and 5 (horizontal), three-way 6 to 9 and four-way 10. A dead end
                // takes the straight that matches its single bit, so BOTTOM alone (0x1) gives 4. A
                // road cell with no bits falls to the default frame 10.
                int tiles = getRawRoadTile(i, j);
                if (tiles >= 0) {
                    switch (tiles) {
                        // L shapes (tile 0-3)
                        case 0x6:
                            setTempRoadTile(i, j, 2);
                            break;
                        case 0xC:
                            setTempRoadTile(i, j, 3);
                            break;
                        case 0x9:
                            setTempRoadTile(i, j, 1);
                            break;
                        case 0x3:
                            setTempRoadTile(i, j, 0);
                            break;
                        // Straight road (tile 4-5)
                        case 0xA:
                            setTempRoadTile(i, j, 5);
                            break;
                        case 0x5:
                            setTempRoadTile(i, j, 4);
                            break;
                        case 0x1:
                            setTempRoadTile(i, j, 4);
                            break;
                        case 0x4:
                            setTempRoadTile(i, j, 4);
                            break;
                        case 0x8:
                            setTempRoadTile(i, j, 5);
                            break;
                        case 0x2:
                            setTempRoadTile(i, j, 5);
                            break;
                        // T shapes (tile 6-9)
                        case 0xE:
                            setTempRoadTile(i, j, 8);
                            break;
                        case 0xD:
                            setTempRoadTile(i, j, 6);
                            break;
                        case 0xB:
                            setTempRoadTile(i, j, 9);
                            break;
                        case 0x7:
                            setTempRoadTile(i, j, 7);
                            break;
                        // X shape (tile 10)
                        case 0xF:
                            setTempRoadTile(i, j, 10);
                            break;
                        default:
                            setTempRoadTile(i, j, 10);
                            break;
                    }
                }
            }
        }

        // Transform tiles
        for (int i = 0; i < GameTemplate.levelWidth + 2; i++) {
            for (int j = 0; j < GameTemplate.levelHeight + 2; j++) {
                this.roadTileFrames[i][j] = this.tempRoadTileFrames[i][j];
            }
        }
        this.tempRoadTileFrames = null;
    }


    public void createRoads() {
        for (int i = 0; i < roadNum; i++) {
            int _x = getRoadNodeX(i, 0);
            int _y = getRoadNodeY(i, 0);
            // Each later node is a move from the current cell (_x, _y), which carries over from
            // one leg to the next.
            for (int j = 1; j < roadNodeCount[i]; j++) {
                if (getRoadNodeX(i, j) != 0) {
                    int _xdest = _x + getRoadNodeX(i, j);
                    if (_xdest > _x) {
                        // The leg's first cell gets only its outgoing bit and the cells between
                        // get both bits. The end cell gets nothing here: pass one adds its
                        // incoming bit and the next leg adds its outgoing one. For a start at
                        // (0,3) and a move of +3, (0,3) gets RIGHT, (1,3) and (2,3) get
                        // LEFT|RIGHT, and _x stops at 3.
                        setRawRoadTileAnd(_x, _y, Roads.RIGHT);
                        for (_x++; _x < _xdest; _x++) {
                            setRawRoadTileAnd(_x, _y, Roads.LEFT | Roads.RIGHT);
                        }
                    }
                    else {
                        setRawRoadTileAnd(_x, _y, Roads.LEFT);
                        for (_x--; _x > _xdest; _x--) {
                            setRawRoadTileAnd(_x, _y, Roads.LEFT | Roads.RIGHT);
                        }
                    }
                }
                else {
                    if (getRoadNodeY(i, j) != 0) {
                        int _ydest = _y + getRoadNodeY(i, j);
                        if (_ydest > _y) {
                            setRawRoadTileAnd(_x, _y, Roads.BOTTOM);
                            for (_y++; _y < _ydest; _y++) {
                                setRawRoadTileAnd(_x, _y, Roads.TOP | Roads.BOTTOM);
                            }
                        }
                        else {
                            setRawRoadTileAnd(_x, _y, Roads.TOP);
                            for (_y--; _y > _ydest; _y--) {
                                setRawRoadTileAnd(_x, _y, Roads.TOP | Roads.BOTTOM);
                            }
                        }
                    }
                }
            }
        }

        // Tiles are built from the unadjusted nodes; the change below only affects node data read
        // afterwards.
        setAppropriateRoadTiles();

        // Roads starting behind the right border begin one tile further inside
        for (int i = 0; i < roadNum; i++) {
            // A road that starts in the right border column and heads left by more than one cell
            // is moved one cell inward, and its first move is shortened to match. With levelWidth
            // 10, a start of 11 and a move of -5 become 10 and -4, so initPortals puts the portal
            // at tile 9, the column Portal.draw mirrors.
            if ((getRoadNodeX(i, 0) == GameTemplate.levelWidth + 1)
                    && getRoadNodeX(i, 1) < -1 && getRoadNodeY(i, 1) == 0) {
                roadNodesX[i][0]--;
                roadNodesX[i][1]++;
            }
        }

        // Portals read the adjusted first nodes, so this call comes last.
        GameTemplate.portalGroup.initPortals();
    }


    public void setRoadTables(int _roadNum) {
        setRoadCount(_roadNum);
        this.roadTileFrames = null;
        // Both grids get one border cell per side and start as EMPTY. The node arrays are
        // reallocated zeroed with every count at 0, so this must run before any addRoadNode.
        this.roadTileFrames = new int[GameTemplate.levelWidth + 2][GameTemplate.levelHeight + 2];
        for (int i = 0; i < GameTemplate.levelWidth + 2; i++) {
            for (int j = 0; j < GameTemplate.levelHeight + 2; j++) {
                this.roadTileFrames[i][j] = EMPTY;
            }
        }
        this.tempRoadTileFrames = null;
        this.tempRoadTileFrames = new int[GameTemplate.levelWidth + 2][GameTemplate.levelHeight + 2];
        for (int i = 0; i < GameTemplate.levelWidth + 2; i++) {
            for (int j = 0; j < GameTemplate.levelHeight + 2; j++) {
                this.tempRoadTileFrames[i][j] = EMPTY;
            }
        }
        this.roadNodesX = null;
        this.roadNodesY = null;
        this.roadNodeCount = null;
        this.roadNodesX = new int[roadNum][maxNodeCount];
        this.roadNodesY = new int[roadNum][maxNodeCount];
        this.roadNodeCount = new int[roadNum];
    }
}
