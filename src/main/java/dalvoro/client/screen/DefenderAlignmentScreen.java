package dalvoro.client.screen;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import dalvoro.client.comm.messages.GameActionRequestMessage;
import dalvoro.client.comm.messages.GameActionResponseMessage;
import dalvoro.client.comm.messages.GameObjectRequestMessage;
import dalvoro.client.comm.messages.GameObjectResponseMessage;
import dalvoro.client.comm.messages.GameObjectType;
import dalvoro.client.comm.messages.TagDefenseAlignmentMessage;
import dalvoro.client.comm.messages.TagUnitsResponseMessage;
import dalvoro.client.gameobjects.GameObject;
import dalvoro.client.message.Message;
import dalvoro.client.message.MessageDispatcher;
import dalvoro.client.model.DalvoRoModel;
import dalvoro.client.services.Log;
import dalvoro.client.services.ServiceProvider;
import dalvoro.client.services.StringTable;
import dalvoro.utils.Util;

/**
 * Class that realize the screen for tag alignment
 */
public class DefenderAlignmentScreen extends GameCanvas implements
		MessageDispatcher, CommandListener {

	/** Key codes for several buttons */
	private final short KEY_SHOW_OVERVIEW = -5;
	private final short KEY_ADD_HORSE = 50;
	private final short KEY_ADD_KNIGHT = 53;
	private final short KEY_ADD_ARCHER = 56;
	private final short KEY_ADD_SPEAR = 48;

	private final short KEY_REM_HORSE = 49;
	private final short KEY_REM_KNIGHT = 52;
	private final short KEY_REM_ARCHER = 55;
	private final short KEY_REM_SPEAR = 42;

	private final short KEY_SAVE = -7;
	private final short KEY_CANCEL = -6;

	/** Amount of columns and rows in the 3D view */
	private final short FIELDS_PER_ROW = 4;
	private final short FIELDS_PER_COLUMN = 4;

	/** Index of the active page in display */
	private short m_activePageIndex = 0; // first page initially active

	/** Index of the active field in 3D view. Initially it is pointing to the first field after the frontline. */
	private short m_selectedFieldIndex = 1;

	/**
	 * Index of the last page in 3D view. Hint: Count pages beginning with zero as the very first page in 3D view.
	 */
	private short m_pages = 6;

	/** this tag's id */
	private short m_tagId = -99;

	/** Defenders in this tag. A list is not necessary, as can only have 40 positions. */
	private DefenderField[] m_defenders;

	/** current status text for the user */
	private String m_statusText = StringTable.getText("fightscreen.networkwaiting");

	/** loading state if the screen is currently loading resources. */
	private int m_loadingState = 0;

	// loading states:
	// -- 0 means waiting for data from the server
	// -- 1 means loading finished and ready for rendering
	// -- 2 means waiting for server response for alignment
	// -- 4 means the overview of available units is shown

	/** Information about this tag */
	String m_tagName;
	String m_tagDescription;
	String m_tagOwner;
	private byte m_tagLevel;

	/** Amount variables to store the amount of available units of every type */
	int m_countAvailHorses = -99;
	int m_countAvailArchers = -99;
	int m_countAvailSpears = -99;
	int m_countAvailKnights = -99;

	private Image m_horseImage;
	private Image m_knightImage;
	private Image m_archerImage;
	private Image m_spearImage;
	private Image m_frontlineImage;
	private Image m_castleImage;
	private Image m_downImage;
	private Image m_upImage;

	/**
	 * Constructs an instance of the defender alignment screen
	 * @param _tag Id of the tag that is shown in this screen.
	 */
	public DefenderAlignmentScreen(Short _tag) {
		super(false);
		setFullScreenMode(true);
		m_tagId = _tag.shortValue();

		/* send tag info request */
		GameActionRequestMessage msg = new GameActionRequestMessage(m_tagId,
				GameActionRequestMessage.REQUEST_TAG_UNITS);

		/* we want the network messages as callbacks in this object */
		ServiceProvider.getInstance().getConnectionHandler()
				.setNetworkMsgDispatcher(this);

		/* send the message */
		ServiceProvider.getInstance().sendNetworkMessage( msg );
		
		
		
		/* create defender objects */
		m_defenders = new DefenderField[40];
		for ( short i = 0 ; i < 40 ; i++ ) {
			m_defenders[i] = new DefenderField(i);
		}

		// obtain 2D images for the centered elements
		try {
			m_horseImage = Image.createImage( "/units/Horseman.png");
			m_knightImage = Image.createImage( "/units/Swordsman.png");
			m_archerImage = Image.createImage( "/units/Archer.png");
			m_spearImage = Image.createImage( "/units/Pikeman.png");
			m_frontlineImage = Image.createImage( "/assets3d/frontline.png");
			m_castleImage = Image.createImage( "/assets3d/castle.png");
			m_downImage = Image.createImage("/assets3d/down.png");
			m_upImage = Image.createImage("/assets3d/up.png");
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		
		// fully refresh screen
		this.repaint();
	}

	private Image createBackground() {
		int fieldWidth = this.getWidth() / FIELDS_PER_ROW;
		// The bottom 80 pixels are kept free for the help text and the command bar.
		int fieldHeight = (this.getHeight() - 80) / FIELDS_PER_COLUMN;
		// Only ten cells are drawn: index 0 is the frontline, 1 to 9 are selectable fields, and
		// index 10 is where the castle row goes.
		int maxFields = 2 * 5;

		Image img = Image.createImage( this.getWidth(), this.getHeight());
		Graphics g = img.getGraphics();
		g.setColor( Util.COLOR_BLACK);

		Log.info( this, "Pageindex: " + m_activePageIndex);
		// Index of the first cell on the active page; with 16 cells per page, page 1 starts at 16.
		short counter = (short) (m_activePageIndex * FIELDS_PER_ROW * FIELDS_PER_COLUMN);

		// With maxFields at 10, this is true only when counter is at most -6, so on pages 0 and up
		// the down arrow is not drawn.
		boolean showScrollingDown = (maxFields - counter >= FIELDS_PER_ROW
				* FIELDS_PER_COLUMN);
		boolean showScrollingUp = (m_activePageIndex > 0);

		for ( short row = 0 ; row < FIELDS_PER_COLUMN ; row++ ) {
			for ( short i = 0 ; i < FIELDS_PER_ROW ; i++ ) {

				// Cells past the castle index stay blank.
				if ( counter < maxFields ) {

					// paint selected field
					if ( counter == m_selectedFieldIndex ) {
						g.setColor(Util.COLOR_GRAYLIGHT);
						g.fillRect(i * fieldWidth, row * fieldHeight, fieldWidth, fieldHeight);
						g.setColor( Util.COLOR_BLACK);
					}

					// header
					g.setColor( Util.COLOR_GRAYDARK);
					g.fillRect(i * fieldWidth, row * fieldHeight, fieldWidth, 20);
					g.setColor( Util.COLOR_WHITE);
					if ( counter != 0) {
						g.drawString(String.valueOf(counter), i * fieldWidth + 2,row * fieldHeight + 2, Graphics.TOP | Graphics.LEFT);
					}

					// border
					g.setColor( Util.COLOR_BLACK);
					g.drawRect(i * fieldWidth, row * fieldHeight, fieldWidth,fieldHeight);

					if ( counter == 0) {
						int posX = i * fieldWidth + 5;
						int posY = row * fieldHeight + 18;
						g.drawImage( m_frontlineImage, posX, posY, Graphics.TOP | Graphics.LEFT);
					}

					// The defender array is addressed at four slots per field, so field 9 reads
					// slot 36; slots in between are never drawn.
					int realPosition = counter * FIELDS_PER_ROW;
					// show non-empty cells
					if ( m_defenders[realPosition] != null && m_defenders[realPosition].getType() != GameObject.TYPE_NONE ) {
						int posX = i * fieldWidth + 5;
						int posY = row * fieldHeight + 18;

						if ( m_defenders[realPosition].getType() == GameObject.TYPE_HORSE) {
							g.drawImage( m_horseImage, posX, posY, Graphics.TOP | Graphics.LEFT);
						} else if ( m_defenders[realPosition].getType() == GameObject.TYPE_KNIGHT) {
							g.drawImage( m_knightImage, posX, posY, Graphics.TOP | Graphics.LEFT);
						} else if ( m_defenders[realPosition].getType() == GameObject.TYPE_ARCHER) {
							g.drawImage( m_archerImage, posX, posY, Graphics.TOP | Graphics.LEFT);
						} else if ( m_defenders[realPosition].getType() == GameObject.TYPE_SPEARMAN) {
							g.drawImage( m_spearImage, posX, posY, Graphics.TOP | Graphics.LEFT);
						}

						// The amount is anchored by its baseline at the right, five pixels inside
						// the cell's right edge.
						g.drawString( String.valueOf(m_defenders[realPosition].getAmount()), (i + 1)
								* fieldWidth - 5, posY +37 , Graphics.BASELINE | Graphics.RIGHT);
					}

					if ( showScrollingDown ) {
						g.drawImage( m_downImage,this.getWidth() - 20,this.getHeight() - 40, Graphics.TOP | Graphics.LEFT);
					}

					if ( showScrollingUp ) {
						g.drawImage( m_upImage,this.getWidth() - 20,5, Graphics.TOP | Graphics.LEFT);
					}

				} else if ( counter == maxFields ) {
					// paint castle
					g.setColor( Util.COLOR_GRAYDARK);
					g.fillRect(i * fieldWidth, row * fieldHeight, fieldWidth
							* FIELDS_PER_ROW, 20);
					g.setColor( Util.COLOR_BLACK);
					g.drawRect(i * fieldWidth, row * fieldHeight, fieldWidth
							* FIELDS_PER_ROW, fieldHeight);
					g.drawImage( m_castleImage,i * fieldWidth + (fieldWidth * FIELDS_PER_ROW - i
							* fieldWidth) / 2,row * fieldHeight + fieldHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				counter++;
			}
		}

		g.setColor( Util.COLOR_BLACK);
		g.drawRect( 0,this.getHeight() - 20, this.getWidth() / 2, 20);
		g.drawRect( this.getWidth() / 2,this.getHeight() - 20,
				this.getWidth() - this.getWidth() / 2 - 1, 20);

		g.drawString(StringTable.getText("menu.cancel"), 5, this.getHeight() - 18, Graphics.TOP | Graphics.LEFT);
		// The save label is anchored by its right edge at a fixed x of 235, not at the screen
		// width.
		g.drawString(StringTable.getText("menu.save"), 235, this.getHeight() - 18, Graphics.TOP | Graphics.RIGHT);

		Util.drawLineString(g, 5, this.getHeight() - 130, StringTable.getText("defalign.help"), this.getWidth() - 5, 0);

		return img;
	}

	private boolean addGameObject( short _type, short _field ) {
		// Uses the selected field rather than the _field argument, scaled by four to match the
		// slot layout in createBackground.
		DefenderField df = m_defenders[m_selectedFieldIndex * FIELDS_PER_ROW];
		// An empty slot takes the new type with an amount of 1; a slot of the same type is
		// increased; a different type is refused, so the caller keeps its reserve count.
		if ( df.getType() == GameObject.TYPE_NONE ) {
			df.setType( _type );
			df.setAmount((short) 1);
			return true;
		} else if ( df.getType() == _type ) {
			df.increaseAmount();
			return true;
		}

		return false;
	}

	private boolean remGameObject( short _type, short _field ) {
		DefenderField df = m_defenders[m_selectedFieldIndex * FIELDS_PER_ROW];
		// Only a slot holding this exact type can give a unit back.
		if ( df.getType() != GameObject.TYPE_NONE && df.getType() == _type ) {
			// The last unit also clears the type, so the slot reads as empty again while its
			// amount drops to 0.
			if ( df.getAmount() == 1 ) {
				df.setType( GameObject.TYPE_NONE);
			}
			df.decreaseAmount();
			return true;
		}
		return false;
	}

	private void setGameObject( short _type, short _field, int _amount ) {
		// Indexes the array directly with the server position, not with the four-slot scaling that
		// drawing and editing use.
		DefenderField df = m_defenders[_field];
		// Only empty slots are filled, so a duplicate position in the response keeps the first
		// entry.
		if ( df.getType() == GameObject.TYPE_NONE) {
			df.setType( _type);
			df.setAmount((short) _amount);
		}
	}

	public void paint( Graphics _g ) {
		// The grid is only drawn once every reserve amount has arrived; until then the status view
		// shows.
		if ( m_loadingState == 1 ) {
			_g.setColor( 255, 255, 255);

			// The whole image is rebuilt on every paint.
			_g.drawImage( createBackground(), 0, 0, 0);

		} else if (m_loadingState == 4) {
			// show overview
			drawAvailUnits( _g );
		} else {
			drawStatus( _g );
		}
	}

	private void drawAvailUnits( Graphics _g ) {
		// draw background window
		_g.setColor( Util.COLOR_GRAYDARK);
		_g.fillRect( 10, 80, this.getWidth() - 20, 120);
		_g.setColor( Util.COLOR_WHITE);
		_g.drawRect( 10, 80, this.getWidth() - 20, 120);

		// draw content
		_g.drawString(StringTable.getText("defalign.horseamount")
				+ " " + m_countAvailHorses, 20, 100, Graphics.TOP | Graphics.LEFT);
		_g.drawString(StringTable.getText("defalign.knightamount")
				+ " " + m_countAvailKnights, 20, 120, Graphics.TOP | Graphics.LEFT);
		_g.drawString(StringTable.getText("defalign.archeramount")
				+ " " + m_countAvailArchers, 20, 140, Graphics.TOP | Graphics.LEFT);
		_g.drawString(StringTable.getText("defalign.spearamount")
				+ " " + m_countAvailSpears, 20, 160, Graphics.TOP | Graphics.LEFT);

	}

	private void drawStatus( Graphics _g ) {

		_g.setColor( Util.COLOR_WHITE);
		_g.fillRect( 0, 0, this.getWidth(), this.getHeight());
		_g.setColor( Util.COLOR_BLACK);
		Util.drawMultiLineString(_g, 20, 20,
				StringTable.getText("defalign.alignmessage")
						+ " " + m_tagName, 200, 0);


		_g.setColor( Util.COLOR_GRAYLIGHT);
		_g.fillRect( 0,this.getHeight() - 70, this.getWidth() - 1, 50);
		_g.setColor( Util.COLOR_BLACK);
		_g.drawRect( 0,this.getHeight() - 70, this.getWidth() - 1, 50);
		Util.drawMultiLineString(_g, 5, this.getHeight() - 65, m_statusText,
				this.getWidth() - 5, 0);

		_g.drawRect( 0,this.getHeight() - 20, this.getWidth() / 2, this
				.getHeight() - 1);
		_g.drawRect( this.getWidth() / 2,this.getHeight() - 20,
				this.getWidth() / 2 - 1, 20);

		_g.drawString(StringTable.getText("menu.back"), 5,
				this.getHeight() - 18, Graphics.TOP | Graphics.LEFT);

	}

	public boolean dispatch( Message _msg ) {
		// network message
		if ( _msg.m_type == 4000 ) {
			
			if ( m_loadingState == 0 ) {
				if ( _msg.m_parameter instanceof TagUnitsResponseMessage ) {
					// receive tag info
					Log.info(this, "Received TagUnitsResponseMessage!");
	
					// create objects with information from this message
					TagUnitsResponseMessage msg = (TagUnitsResponseMessage) _msg.m_parameter;
	
					// Entries with an amount of 0 or less are skipped, so those slots stay empty.
					for ( short i = 0 ; i < msg.getNumOfUnits() ; i++) {
						// only add objects if they exist, leave blank otherwise
						if ( msg.getAmounts()[i] > 0) {
							setGameObject(msg.getGoIds()[i], msg.getPositions()[i],msg.getAmounts()[i]);
						}
					}
	
					// save important informations about this tag
					m_tagLevel = msg.getExtensionLevel();
					m_tagDescription = msg.getTagDescription();
					m_tagName = msg.getTagName();
					m_tagOwner = msg.getTagOwner();
	
					// send information requests for every unit type
					// to calculate the amount fo every in the attackers
					// reserve
					short[] units = DalvoRoModel.getInstance().m_unitIds; 
					// Without unit ids no amount requests go out, so the state never leaves 0 and
					// the grid is never shown.
					if ( units == null) {
						m_statusText = StringTable.getText("defalign.attacknotallowed");
		
					} else {
						for ( short i = 0 ; i < units.length ; i++ ) {
							GameObjectRequestMessage objMessage = new GameObjectRequestMessage(
									GameObjectType.UNIT,
									units[i]);
							ServiceProvider.getInstance().sendNetworkMessage( objMessage);
						}
					}
	
				} else if ( _msg.m_parameter instanceof GameActionResponseMessage ) {
					// receive only boolean
	
					// info not allowed to see this
					Log.info( this, "Allign not allowed!");
					m_statusText = StringTable.getText("defalign.attacknotallowed");
	
				} else if ( _msg.m_parameter instanceof GameObjectResponseMessage ) {
	
					// receive amount of a unit
					GameObjectResponseMessage msg = (GameObjectResponseMessage) _msg.m_parameter;
	
					// The four reserve counters start at -99 as a marker for "not yet received".
					if ( msg.getGameObjectType() == GameObjectType.UNIT) {
						Log.info(this, "Received Unit tpye " + msg.getGameObjectId() + ", Amount: " + msg.getAmount());
						// save amount for each unit type
						if ( msg.getGameObjectId() == GameObject.TYPE_HORSE) {
							m_countAvailHorses = msg.getAmount();
						}
	
						if ( msg.getGameObjectId() == GameObject.TYPE_KNIGHT) {
							m_countAvailKnights = msg.getAmount();
						}
	
						if ( msg.getGameObjectId() == GameObject.TYPE_ARCHER) {
							m_countAvailArchers = msg.getAmount();
						}
	
						if ( msg.getGameObjectId() == GameObject.TYPE_SPEARMAN) {
							m_countAvailSpears = msg.getAmount();
						}
	
						// The screen is unlocked only after all four unit types have answered, in
						// any order.
						if ( (m_countAvailHorses != -99) && (m_countAvailArchers != -99)
								&& (m_countAvailKnights != -99 )
								&& (m_countAvailSpears != -99)) {
							Log.info(this, "all amounts of unit types have been received");
							Log.info(this, "Horses: " + m_countAvailHorses );
							Log.info(this, "Knights: " + m_countAvailKnights);
							Log.info(this, "Archers: " + m_countAvailArchers );
							Log.info(this, "Spear: " + m_countAvailSpears );
							m_statusText = StringTable.getText("defalign.networkfinished");
							m_loadingState = 1; // release loading state
						}
					}
				}
			} else if (m_loadingState == 2) {
				// Results only count while a save is pending; state stays 2 after the answer, so
				// editing keys are ignored until the screen is left.
				if ( _msg.m_parameter instanceof GameActionResponseMessage ) {
					// get boolean
					if ( ((GameActionResponseMessage) _msg.m_parameter).getSuccess() ) {
						Log.info( this, "Alignment sent successfully!");
						m_statusText = StringTable.getText("defalign.alignmentsuccess");
	
					} else {
						Log.info( this, "Alignment sent failed!");
						m_statusText = StringTable.getText("defalign.alignmentfailed");
					}
				}
			}
			
			// repaint screen
			this.repaint();
		}

		return true;
	}

	public void commandAction( Command _command, Displayable _displayable ) {

	}

	protected void keyPressed( int _keyCode ) {
		Log.info( this, "Key " + _keyCode + " pressed!");
		// Cancel is checked before the loading state, so it works in every state; save works only
		// once the data has arrived and while no earlier save is pending.
		if ( _keyCode == KEY_CANCEL ) {
			Message.sendMsg( ServiceProvider.getInstance().getScreenManager(), 2003);
		} else if ( _keyCode == KEY_SAVE && m_loadingState == 1 ) {
			saveDefenderAlignment();
		} else if ( m_loadingState == 1) {

			if ( _keyCode == KEY_SHOW_OVERVIEW ) {
				// open overview screen
				m_loadingState = 4;
			} else if ( _keyCode == -1 ) {
				// go up in 3D view
				m_selectedFieldIndex -= FIELDS_PER_ROW;
			} else if ( _keyCode == -2 ) {
				// go down in 3D view
				m_selectedFieldIndex += FIELDS_PER_ROW;
			} else if ( _keyCode == -3 ) {
				// go left in 3D view
				m_selectedFieldIndex -= 1;
			} else if ( _keyCode == -4 ) {
				// go right in 3D view
				m_selectedFieldIndex += 1;
			}

			// recalculation of row and selected
			if ( m_selectedFieldIndex < 1 ) {
				m_selectedFieldIndex = 1;
			} else if ( m_selectedFieldIndex >= 10 ) {
				m_selectedFieldIndex = 9;
			} else if ( m_selectedFieldIndex < m_activePageIndex * FIELDS_PER_ROW * FIELDS_PER_COLUMN ) {
				m_activePageIndex--;
			} else if ( m_selectedFieldIndex >= ( m_activePageIndex + 1 ) * FIELDS_PER_ROW * FIELDS_PER_COLUMN && m_activePageIndex < m_pages ) {
				m_activePageIndex++;
			}

			/* add unit to field */

			
			if ( _keyCode == KEY_ADD_HORSE ) {
				// A unit is taken from the reserve only when one is left and the field accepted
				// it, so the counter never goes below zero here.
				if ( m_countAvailHorses > 0 ) {
					Log.info( this, "Horse added!");
					// add a horse to selected field
					if ( addGameObject( GameObject.TYPE_HORSE, m_selectedFieldIndex)) {
						m_countAvailHorses--;
					}
				}
			} else if ( _keyCode == KEY_ADD_KNIGHT ) {
				if ( m_countAvailKnights > 0 ) {
					Log.info( this, "Knight added!");
					// add a knight to selected field
					if ( addGameObject( GameObject.TYPE_KNIGHT, m_selectedFieldIndex)) {
						m_countAvailKnights--;
					}
				}
			} else if ( _keyCode == KEY_ADD_ARCHER ) {
				if ( m_countAvailArchers > 0 ) {
					Log.info( this, "Archer added!");
					// add a archer to selected field
					if ( addGameObject( GameObject.TYPE_ARCHER, m_selectedFieldIndex)) {
						m_countAvailArchers--;
					}
				}
			} else if ( _keyCode == KEY_ADD_SPEAR ) {
				if ( m_countAvailSpears > 0 ) {
					Log.info( this, "Spearman added!");
					// add a spearman to selected field
					if ( addGameObject( GameObject.TYPE_SPEARMAN, m_selectedFieldIndex)) {
						m_countAvailSpears--;
					}
				}
			}

			/* remove unit from field */
			if ( _keyCode == KEY_REM_HORSE ) {
				// remove a horse from selected field
				if ( remGameObject( GameObject.TYPE_HORSE, m_selectedFieldIndex)) {
					// The log text says "added" although this branch returns a unit to the
					// reserve.
					Log.info( this, "Horse added!");
					m_countAvailHorses++;
				}
			} else if ( _keyCode == KEY_REM_KNIGHT ) {
				// remove a knight from selected field
				if ( remGameObject( GameObject.TYPE_KNIGHT, m_selectedFieldIndex)) {
					Log.info( this, "Knight added!");
					m_countAvailKnights++;
				}
			} else if ( _keyCode == KEY_REM_ARCHER ) {
				// remove a archer from selected field
				if(remGameObject( GameObject.TYPE_ARCHER, m_selectedFieldIndex)) {
					Log.info( this, "Archer added!");
					m_countAvailArchers++;
				}
			} else if ( _keyCode == KEY_REM_SPEAR ) {
				// remove a spearman from selected field
				if ( remGameObject( GameObject.TYPE_SPEARMAN, m_selectedFieldIndex)) {
					Log.info( this, "Spearman added!");
					m_countAvailSpears++;
				}
			}
		}
		// repaint canvas
		this.repaint();

	}

	private void saveDefenderAlignment() {
		Log.info( this, "Save Defender Alignment!");

		// convert positions and type to corresponding arrays
		int noDefenders = getNumDefenders(); // number of defending units

		short[] positions = new short[noDefenders];
		short[] types = new short[noDefenders];
		int[] amounts = new int[noDefenders];

		int counter = 0;
		// Walks every slot, but only slots with a type are sent; each position is the raw slot
		// index.
		for ( short i = 0 ; i < m_defenders.length ; i++ ) {
			if ( m_defenders[i].getType() != GameObject.TYPE_NONE ) {
				positions[counter] = i;
				types[counter] = m_defenders[i].getType();
				amounts[counter] = m_defenders[i].getAmount();
				counter++;
			}
		}

		m_statusText = StringTable.getText("defalign.alignmentsending");
		// State 2 makes dispatch wait for the save response.
		m_loadingState = 2;

		// instantiate message class and send
		TagDefenseAlignmentMessage msg = new TagDefenseAlignmentMessage(
				m_tagId, m_tagName, m_tagOwner, m_tagLevel, m_tagDescription,
				(short) noDefenders, types, amounts, positions);

		ServiceProvider.getInstance().sendNetworkMessage( msg);

	}

	/**
	 * Counts the occupied slots, which fixes the array sizes in saveDefenderAlignment.
	 */
	private int getNumDefenders() {
		int count = 0;
		for ( short i = 0 ; i < m_defenders.length ; i++ ) {
			if ( m_defenders[i].getType() != GameObject.TYPE_NONE ) {
				count++;
			}
		}
		return count;
	}

	protected void keyRepeated( int _keyCode ) {
		// Be sure that the Key is Positive
		if ( _keyCode < 0 ) {
			// The mapped value is assigned to the parameter only and has no further effect.
			_keyCode = getGameAction( _keyCode );
		}
	}

	protected void keyReleased( int _keyCode ) {
		// The overview stays open while the key is held and closes on its release.
		if ( m_loadingState == 4) {
			if ( _keyCode == KEY_SHOW_OVERVIEW ) {
				// close overview
				m_loadingState = 1;
				this.repaint();
			}
		}
	}
}
