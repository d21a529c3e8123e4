/*
 * Keeps a list of menu items and shows them on request in one of several menu forms, sending each
 * item press back as a native ON_PRESS event. addItem__N fills the list, and showMenu__N picks the
 * form from type, the action bar setting and the anchor view. updateMenu writes the same items
 * into a platform Menu. Each form reports the pressed item's index, title and picture as JSON,
 * together with the item's own event reference. Position, visibility, event, touch and gesture
 * calls have no effect on this view.
 */
package com.garvavex.sprat;

import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garvavex.sprat.ui.ActionItem;
import com.garvavex.sprat.ui.ContextMenuWithMenuIcon;
import com.garvavex.sprat.ui.QuickAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpMenu extends View implements AndroidUI.WithEffects, AndroidUI.WithEvents,
                                            AndroidUI.WithGeometry, AndroidUI.WithGesture 
{
  /**
   * Items in the order they were added; an item's position in this list is the index sent with its
   * event.
   */
  List<SpMenuItem> items = new ArrayList<SpMenuItem>();
  private SpratAndroidActivity spratAndroid;

  public SpMenu( SpratAndroidActivity context ) {
    super( context );
    spratAndroid = context;
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
        setStateListAnimator( null );
    }
  }

  public void addItem__N( Object item ) {
    // The argument must be an SpMenuItem, or the cast throws ClassCastException; duplicates are
    // kept.
    SpMenuItem m_item = ( SpMenuItem )item;
    items.add( m_item );
  }

  @Override
  public void enableEvent__N( long objRef, int mask ) {
  }

  @Override
  public void enableTouch__N( boolean touchEnabled, boolean enabled ) {}

  public void showMenu__N( View boundedObject, String title, int type ) {
    boolean menu_showed = false;
    // with an action bar, type 0 is shown as type 1
    if( SpratAndroidActivity.useActionBar && type == 0 ) {
      type = 1;
    }
    // Rebuilds the action menu from items. Each click sends event 15 with index, title and picture as
    // JSON. A JSONException is only printed, and the event is still sent.
    if( !SpratAndroidActivity.useActionBar && type == 0 ) {
      SpActionBar.actionMenu.clear();
      for( int i = 0; i < items.size(); i++ ) {
        // Final copies let each click listener report the item it was built for.
        final SpMenuItem m_item = items.get( i );
        // Read before the add, and the menu was cleared first, so this equals i: the first item
        // gets index 0, the second 1, and so on.
        final int id = SpActionBar.actionMenu.size();
        final MenuItem mi = SpActionBar.actionMenu.add( m_item.getTitle() );
        mi.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick( MenuItem item ) {
            JSONObject jsobj = new JSONObject();
            try {
              jsobj.put( "index", id );
              jsobj.put( "title", item.getTitle() );
              jsobj.put( "image", m_item.getPicture() );
            } catch( JSONException e ) {
              e.printStackTrace();
            }
            spratAndroid.fireNativeEvent( EventID.ON_PRESS, jsobj.toString(),
                m_item.getEventJniRef() );
            return true;
          }

        } );
      }
    }

    // Type 0 shows the activity's options menu, type 1 a context menu anchored at boundedObject,
    // and any other type a popup anchored at boundedObject when one is given.
    if( type == 0 ) {
      spratAndroid.showMenu( this );
      menu_showed = true;
    } else if( type == 1 ) {
      spratAndroid.showContextMenu( boundedObject, this );
      menu_showed = true;
    } else if( boundedObject != null ) {
      QuickAction menu = new QuickAction( spratAndroid, 0 );

      for( int i = 0; i < items.size(); i++ ) {
        // Each popup entry takes the list position as its id and copies the item's event
        // reference, which the click handler reads back.
        ActionItem ac = new ActionItem( i, items.get( i ).getTitle(), items.get( i )
            .createDrawable() );

        ac.eventJniRef = items.get( i ).getEventJniRef();
        menu.addActionItem( ac );
      }

      // In a repeat box the popup is anchored at the active row. When no row is active (index
      // below 0) nothing appears, yet the menu still counts as shown.
      if( boundedObject instanceof SpRepeatBoxNew ) {
        SpRepeatBoxNew rbox = ( SpRepeatBoxNew )boundedObject;

        int activeRowIndex = rbox.getActiveRow__N();

        if( activeRowIndex >= 0 ) {
          menu.show( ( ( SpRepeatBoxNew )boundedObject ).getRowForMenuShow( activeRowIndex ) );
        }
      } else {
        menu.show( boundedObject );
      }

      menu_showed = true;
      menu.setOnActionItemClickListener( new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick( QuickAction source, int pos, int actionId ) {
          JSONObject jsobj = new JSONObject();
          try {
            jsobj.put( "index", pos );
            // Title and picture are read from items by position at click time, while the event
            // reference comes from the popup entry.
            jsobj.put( "title", items.get( pos ).getTitle() );
            jsobj.put( "image", items.get( pos ).getPicture() );
          } catch( JSONException e ) {
            e.printStackTrace();
          }
          spratAndroid.fireNativeEvent( EventID.ON_PRESS, jsobj.toString(),
              source.getActionItem( pos ).eventJniRef );
        }
      } );
    }

    // Reached only for a type other than 0 or 1 with no anchor view. Versions newer than Honeycomb
    // show an icon context menu over the current page, or nothing when there is no page; older
    // versions use the options menu.
    if( !menu_showed ) {
      if( Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ) {
        SpPage currentPage = spratAndroid.currentPage;
        if( currentPage != null ) {
          ContextMenuWithMenuIcon menu = new ContextMenuWithMenuIcon( spratAndroid, 1 );
          for( int i = 0; i < items.size(); i++ ) {
            ActionItem ac = new ActionItem( i, items.get( i ).getTitle(), items.get( i ).
                createDrawable() );
            ac.eventJniRef = items.get( i ).getEventJniRef();
            menu.addActionItem( ac );
          }
          menu.show( currentPage );
          menu.setOnActionItemClickListener( new ContextMenuWithMenuIcon.OnActionItemClickListener() {
            @Override
            public void onItemClick( ContextMenuWithMenuIcon source, int pos, int actionId ) {
              JSONObject jsobj = new JSONObject();
              try {
                jsobj.put( "index", pos );
                jsobj.put( "title", items.get( pos ).getTitle() );
                jsobj.put( "image", items.get( pos ).getPicture() );
              } catch( JSONException e ) {
                e.printStackTrace();
              }
              spratAndroid.fireNativeEvent( EventID.ON_PRESS, jsobj.toString(),
                  source.getActionItem( pos ).eventJniRef );
            }
          } );
        }

      } else {
        spratAndroid.showMenu( this );
      }
    }

    // Set on every path, including those where nothing appeared.
    spratAndroid.showingMenu = true;
  }

  @Override
  public void setPosition__N( int parentWidth,
                              int paretnHeight,
                              int left, int top,
                              int width, int height )
  {}

  @Override
  public void setVisible__N( boolean visible, boolean animated, boolean bringToFront ) {
  }

  @Override
  public void setElevation__N( float elevation ) {
    AndroidUI.setElevation( this, elevation );
  }

  void updateMenu( Menu m ) {
    // Clears the platform menu, then lets each item add itself in list order.
    m.clear();
    for( SpMenuItem spMenuItem : items ) {
      spMenuItem.update( m );
    }

  }

  @Override
  public void setRippleEffectColor__N( int color ) {
    AndroidUI.setRippleEffectColor( color );
  }

  @Override
  public void setRippleEffectEnabled__N( boolean enabled ) {
    AndroidUI.setRippleEffectEnabled( this, enabled );
  }

  @Override
  public void setRippleEffectMask__N( String mask ) {
    AndroidUI.setRippleEffectMask( mask );
  }

  @Override
  public void addGesture__N( String gestureId, String type, String direction, int requiredTouches, int requiredTaps ) {
  }

  @Override
  public void removeGesture__N( String gestureId ) {
  }

  @Override
  public boolean isPinchEnabled() {
    return false;
  }

  @Override
  public void setPinchEnabled( boolean value ) {
  }
}
