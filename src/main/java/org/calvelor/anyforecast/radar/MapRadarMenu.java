/*
 * Wires a radar map's popup menu: one button toggles the panel, two entries toggle map-type and
 * layer submenus, and the other buttons report the user's choice to a MenuAction callback, then
 * collapse every panel. Views are looked up once, in init, inside the panel given to newInstance,
 * so that panel must contain every listed ID. The callback receives plain indices, not views.
 */
package org.calvelor.anyforecast.radar;

import android.view.View;

import org.calvelor.anyforecast.R;

public class MapRadarMenu {
    private View layerMenu;
    private View layerTypeButton00;
    private View layerTypeButton01;
    private View layerTypeButton02;
    private View locationButton;
    private View mapTypeButton00;
    private View mapTypeButton01;
    private View mapTypeButton02;
    private View mapTypeButton03;
    private View mapTypeMenu;
    private View menu;
    /**
     * Read only inside click handlers, so a callback set later through setMenuAction is used on
     * the next click.
     */
    MenuAction menuAction;
    View menuButton;
    private View menuLayerButton;
    private View menuMapTypeButton;
    private View updateButton;

    /**
     * The ids are button positions: map types 0 to 3 and layers 0 to 2. Each callback runs before
     * hideMenus, while the panels are still shown.
     */
    public interface MenuAction {
        void onDataUpdate();
        void onLayerSelection(int id);
        void onLocationUpdate();
        void onMapTypeSelection(int id);
    }

    public void setMenu(View menu) {
        this.menu = menu;
    }

    public void setMenuButton(View menuButton) {
        this.menuButton = menuButton;
    }

    public void setMenuAction(MenuAction menuAction) {
        this.menuAction = menuAction;
    }

    /**
     * The setters must run before init, because init dereferences menu and menuButton.
     */
    public static MapRadarMenu newInstance(View menuButton, View menu, MenuAction menuAction) {
        MapRadarMenu m = new MapRadarMenu();
        m.setMenuButton(menuButton);
        m.setMenu(menu);
        m.setMenuAction(menuAction);
        m.init();
        return m;
    }

    /**
     * The submenu containers are resolved first because the map-type and layer buttons are
     * searched inside them, not in the whole panel.
     */
    private void init() {
        this.layerMenu = this.menu.findViewById(R.id.menu_button_layer_container);
        this.mapTypeMenu = this.menu.findViewById(R.id.menu_button_map_container);
        this.menuMapTypeButton = this.menu.findViewById(R.id.menu_button_map);
        this.menuLayerButton = this.menu.findViewById(R.id.menu_button_layer);
        this.updateButton = this.menu.findViewById(R.id.button_update);
        this.locationButton = this.menu.findViewById(R.id.button_location);
        this.mapTypeButton00 = this.mapTypeMenu.findViewById(R.id.map_osm);
        this.mapTypeButton01 = this.mapTypeMenu.findViewById(R.id.map_sat);
        this.mapTypeButton02 = this.mapTypeMenu.findViewById(R.id.map_topo);
        this.mapTypeButton03 = this.mapTypeMenu.findViewById(R.id.map_mapnik);
        this.layerTypeButton00 = this.layerMenu.findViewById(R.id.layer_green);
        this.layerTypeButton01 = this.layerMenu.findViewById(R.id.layer_blue);
        this.layerTypeButton02 = this.layerMenu.findViewById(R.id.layer_multi);

        // VISIBLE becomes GONE, and any other state becomes VISIBLE. The submenus keep their own
        // state.
        this.menuButton.setOnClickListener((View v) -> this.menu.setVisibility(this.menu.getVisibility() == View.VISIBLE ? View.GONE: View.VISIBLE));

        this.menuLayerButton.setOnClickListener((View v) -> this.layerMenu.setVisibility(this.mapTypeMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        this.menuMapTypeButton.setOnClickListener((View v) -> this.mapTypeMenu.setVisibility(this.mapTypeMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        // A View holds one click listener, so this handler replaces the one set just above. When
        // the toggle closes the map-type submenu, hideMenus also closes the panel and the layer
        // submenu.
        this.menuMapTypeButton.setOnClickListener((View v) -> {
            this.mapTypeMenu.setVisibility(this.mapTypeMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (this.mapTypeMenu.getVisibility() == View.GONE) {
                this.hideMenus();
            }
        });

        // Replaces the earlier layer listener, so the layer submenu now toggles on its own
        // visibility.
        this.menuLayerButton.setOnClickListener((View v) -> this.layerMenu.setVisibility(this.layerMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        this.updateButton.setOnClickListener((View v) -> {
            this.menuAction.onDataUpdate();
            this.hideMenus();
        });

        this.locationButton.setOnClickListener((View v) -> {
            this.menuAction.onLocationUpdate();
            this.hideMenus();
        });

        // Positions 0 to 3 follow the osm, sat, topo and mapnik IDs.
        this.mapTypeButton00.setOnClickListener((View v) -> {
            this.menuAction.onMapTypeSelection(0);
            this.hideMenus();
        });

        this.mapTypeButton01.setOnClickListener((View v) -> {
            this.menuAction.onMapTypeSelection(1);
            this.hideMenus();
        });

        this.mapTypeButton02.setOnClickListener((View v) -> {
            this.menuAction.onMapTypeSelection(2);
            this.hideMenus();
        });

        this.mapTypeButton03.setOnClickListener((View v) -> {
            this.menuAction.onMapTypeSelection(3);
            this.hideMenus();
        });

        // Positions 0 to 2 follow the green, blue and multi IDs.
        this.layerTypeButton00.setOnClickListener((View v) -> {
            this.menuAction.onLayerSelection(0);
            this.hideMenus();
        });

        this.layerTypeButton01.setOnClickListener((View v) -> {
            this.menuAction.onLayerSelection(1);
            this.hideMenus();
        });

        this.layerTypeButton02.setOnClickListener((View v) -> {
            this.menuAction.onLayerSelection(2);
            this.hideMenus();
        });
    }

    /**
     * GONE frees the layout space. Hiding all three together means the panel reopens with both
     * submenus closed.
     */
    private void hideMenus() {
        this.menu.setVisibility(View.GONE);
        this.layerMenu.setVisibility(View.GONE);
        this.mapTypeMenu.setVisibility(View.GONE);
    }
}
