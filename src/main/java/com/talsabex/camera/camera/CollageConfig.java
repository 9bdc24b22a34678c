/*
 * Lists the fixed collage layouts, each a grid size with an id, and looks one up by id. Unknown
 * ids fall back to the single-cell default, so callers always get a usable layout.
 */
package com.talsabex.camera.camera;

/**
 * A collage layout of the camera: a grid of columns x rows cells, shot one after another and
 * joined into one picture. Id 0 (DEFAULT) is no collage.
 */
public class CollageConfig {
    public static final CollageConfig DEFAULT = new CollageConfig(0, 1, 1);
    /**
     * Each id equals its index in this array, though byId searches by value and does not depend on
     * that.
     */
    public static final CollageConfig[] ALL = {DEFAULT, new CollageConfig(1, 2, 1), new CollageConfig(2, 1, 2),
            new CollageConfig(3, 2, 2), new CollageConfig(4, 1, 3)};

    private final int id;
    private final int columns;
    private final int rows;

    public CollageConfig(int id, int columns, int rows) {
        this.id = id;
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * An id that is not listed gives DEFAULT, the single-cell layout, so a stale or wrong id turns
     * collage mode off.
     */
    public static CollageConfig byId(int id) {
        for (CollageConfig config : ALL) {
            if (config.id == id) {
                return config;
            }
        }
        return DEFAULT;
    }

    public int getId() {
        return id;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    /**
     * For example id 3 is 2 columns by 2 rows, so 4 shots fill it.
     */
    public int getCellCount() {
        return columns * rows;
    }
}
