/*
 * Keeps a grid of 16-bit tile flags together with the actors, overlays, lights, effects and
 * per-tile entries placed on it, and paints the part of the world around a given point. Tiles
 * measure 64 by 56 world pixels and are indexed row by row. Drawing scales world pixels by 3/8, so
 * a tile covers 24 by 21 screen pixels. Actors and overlays queued by queueAdd and queueRemove
 * join or leave the lists when commitChanges runs. Actors are ordered by a key computed from y and
 * x, which render and lowerBoundIndex use to search and stop early; moves and additions mark that
 * order dirty so updateActors or commitChanges resort it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
   /**
    * Row-major flags, one short per tile, read at col + row * width. Bits used here: the quarter
    * bits 1, 2, 4 and 8, 0x20 for a tile entry, 0x40 for a lock, 0x800 for overlays, and 0x1000
    * and 0x2000 for blocking.
    */
   public short[] tiles;
   public int width;
   public int height;
   /**
    * Set whenever an actor is added or moved; sortActors clears it, and updateActors and
    * commitChanges sort only while it is set.
    */
   private boolean dirty = false;
   /**
    * Set only by moveActorSetLights; while set, sortActors also reorders the lights list.
    */
   private boolean lightsDirty = false;
   public int counter = 0;
   /**
    * Thirty-two ints, all filled in the constructor with the same Draw.lookup result.
    */
   private final int[] slots;
   /**
    * TileEntry objects in ascending tileIndex order, at most one per tile as long as bit 0x20 is
    * kept in step; findEntry binary searches this order.
    */
   public Vector entries;
   /**
    * Running total of every amount passed to obtainEntry, whether it made a new entry or topped up
    * an old one.
    */
   public int accumulated;
   /**
    * Actors that are not MapActors, kept in ascending tileIndex order by flushAdds; drawTiles
    * scans them forward once per frame and relies on that order.
    */
   private Vector overlays;
   /**
    * MapActors ordered by sortKey, which render and lowerBoundIndex need for their searches and
    * early stops.
    */
   public Vector actors;
   /**
    * Light actors, which also sit in actors, kept in their own sortKey order for drawLights.
    */
   private Vector lights = new Vector();
   /**
    * Drawables painted after the actors; render drops any that report themselves invisible.
    */
   private Vector effects;
   /**
    * Removals and additions wait here until commitChanges, which applies removals first and
    * additions second.
    */
   private Vector pendingRemovals;
   private Vector pendingAdds;
   /**
    * Every marker passed to addMarker, listed at once, while its place in actors or overlays waits
    * for the next commit.
    */
   public Vector markers;
   /**
    * When true, priorityOf ranks GroundActor and AirActor targets as strongly as FixedActor ones.
    */
   public boolean preferSpecial;

   TileMap(int width, int height, short[] tiles) {
      this.entries = new Vector();
      this.accumulated = 0;
      this.overlays = new Vector();
      this.actors = new Vector();
      this.effects = new Vector();
      this.pendingRemovals = new Vector();
      this.pendingAdds = new Vector();
      this.markers = new Vector();
      this.preferSpecial = false;
      this.slots = new int[32];

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = Draw.lookup(971);
      }

      this.width = width;
      this.height = height;
      // The array reference is kept, not copied, so flag changes made here are seen by whoever
      // passed it in. Indices up to width * height - 1 are read, so it needs at least that many
      // elements.
      this.tiles = tiles;
   }

   /**
    * No bounds check: callers must keep col in 0..width-1 and row in 0..height-1, or the index
    * lands on another row or outside the array.
    */
   private final int linearIndex(int col, int row) {
      return col + row * this.width;
   }

   /**
    * Converts world pixels to a tile index, or -1 when the tile is outside the grid. Example on a
    * 10-wide map: (130, 60) is column 2, row 1, index 12.
    */
   public final int tileIndexAt(int px, int py) {
      int col = px / 64;
      int row = py / 56;
      return col >= 0 && col < this.width && row >= 0 && row < this.height ? this.linearIndex(col, row) : -1;
   }

   // Cost falls with the number of set side bits in the low nibble.
   public static int costForBits(int bits) {
      // Each entry is 4 minus the number of set bits in its index: 0 gives 4, 5 (bits 1 and 4)
      // gives 2, 15 gives 0.
      byte[] costs = new byte[]{4, 3, 3, 2, 3, 2, 2, 1, 3, 2, 2, 1, 2, 1, 1, 0};
      // Masking with 15 keeps the lookup inside the 16-entry table for any argument.
      return costs[bits & 15];
   }

   /**
    * An index of -1, meaning off the map, costs 0; otherwise the cost counts the quarters still
    * clear on that tile.
    */
   public final int movementCost(int index) {
      return index == -1 ? 0 : costForBits(this.tiles[index] & 15);
   }

   // Bit for the quarter of the tile that contains the pixel.
   public static short sectorMask(int x, int y) {
      // Each coordinate is reduced to its offset inside the tile, then to 0 for the first half or
      // nonzero for the second. Example: x 40 gives 40 / 32 = 1 and y 30 gives 30 / 28 = 1, so
      // (40, 30) yields 8.
      int halfX = x % 64 / 32;
      int halfY = y % 56 / 28;
      int mask = 0;
      // Top-left is 1, top-right 2, bottom-left 4, bottom-right 8; the four branches cover every
      // combination, so exactly one bit comes back.
      if (halfX == 0 && halfY == 0) {
         mask = 1;
      } else if (halfX != 0 && halfY == 0) {
         mask = 2;
      } else if (halfX == 0 && halfY != 0) {
         mask = 4;
      } else if (halfX != 0 && halfY != 0) {
         mask = 8;
      }

      return (short)mask;
   }

   /**
    * Walks to the first entry with a larger tileIndex and inserts before it, so entries with equal
    * indices keep arrival order. The slot is chosen by the argument, but findEntry compares each
    * entry's own tileIndex field, so the two must match.
    */
   public final void insertEntry(TileEntry entry, int tileIndex) {
      int size = this.entries.size();

      int i;
      for(i = 0; i < size && ((TileEntry)this.entries.elementAt(i)).tileIndex <= tileIndex; ++i) {
      }

      if (i < size) {
         this.entries.insertElementAt(entry, i);
      } else {
         this.entries.addElement(entry);
      }

   }

   /**
    * Binary search over the sorted entries: each step halves span, and a move to the right adds
    * the odd remainder of span to low so no element is skipped. Trace for the target at position 3
    * of 4: mid 2 is smaller, low stays 2 and half is trimmed to 1; mid 2 again, low becomes 3;
    * then mid 3 matches. Returns null when no entry has the index.
    */
   public final TileEntry findEntry(int tileIndex) {
      int size = this.entries.size();
      int low = 0;

      int half;
      for(int span = size; span >= 0; span = half) {
         half = span / 2;
         int mid = low + half;
         TileEntry entry = (TileEntry)this.entries.elementAt(mid);
         int entryIndex = entry.tileIndex;
         if (entryIndex == tileIndex) {
            return entry;
         }

         if (entryIndex < tileIndex) {
            low = mid + span % 2;
            if (low + half >= size) {
               half = size - low - 1;
            }
         }

         // A pass with span 0 still checks one element before the loop ends.
         if (span <= 0) {
            break;
         }
      }

      return null;
   }

   /**
    * Bit 0x20 on the tile says whether an entry already exists. If clear, a new entry is made from
    * the position and amount, inserted, and the bit set; if set, the existing entry is found and
    * the amount added to it. Either way the amount also goes into accumulated.
    */
   public final TileEntry obtainEntry(int amount, int tileIndex, int x, int y) {
      int bits = this.tiles[tileIndex] & 32;
      TileEntry entry;
      if (bits == 0) {
         entry = new TileEntry(x, y, amount);
         this.insertEntry(entry, tileIndex);
         this.tiles[tileIndex] |= 32;
      } else {
         entry = this.findEntry(tileIndex);
         entry.add(amount);
      }

      this.accumulated += amount;
      return entry;
   }

   /**
    * Clearing bit 0x20 makes the next obtainEntry on that tile build a fresh entry instead of
    * searching; an entry whose tileIndex is -1 leaves the flags alone.
    */
   public final void removeEntry(TileEntry entry) {
      this.entries.removeElement(entry);
      if (entry.tileIndex != -1) {
         this.tiles[entry.tileIndex] &= ~32;
      }

   }

   /**
    * The cost is read before all four quarter bits are set, so the first call on a fresh tile
    * passes 4 to obtainEntry and later calls on the same tile pass 0.
    */
   public final TileEntry entryAtPoint(int px, int py) {
      int index = this.tileIndexAt(px, py);
      int cost = this.movementCost(index);
      this.tiles[index] |= 15;
      return this.obtainEntry(cost, index, px, py);
   }

   /**
    * Sets only the quarter bit for the given point. The arguments are world pixels, not tile
    * coordinates. A point outside the map marks nothing.
    */
   public final void markTile(int col, int row) {
      short mask = sectorMask(col, row);
      int index = this.tileIndexAt(col, row);
      if (index != -1) {
         this.tiles[index] |= mask;
      }
   }

   /**
    * Draws the ground for a view of cols by rows tiles centred on tile (tileX, tileY): a repeating
    * background image, border images where the view runs past the map edges, then per-tile pieces,
    * entries and overlays. Tile offset (tx, ty) lands at screen originX + tx * 24, originY + ty *
    * 21.
    */
   private void drawTiles(Graphics g, int tileX, int tileY, int cols, int rows, int originX, int originY) {
      int overlayCursor = 0;
      // The border and background images repeat every so many tiles, as given by Draw.imageInfo;
      // the offsets below align each repeat to world columns and rows so the pattern stays put
      // while the view scrolls.
      int borderStepX = Draw.imageInfo(55, 2);
      int borderStepY = Draw.imageInfo(55, 3);
      int left = tileX - cols / 2;
      int borderOffX;
      if (left < 0) {
         borderOffX = -left;
      } else {
         borderOffX = -(left % borderStepX);
      }

      int bgStepX = Draw.imageInfo(54, 2);
      int bgStepY = Draw.imageInfo(54, 3);
      int bgLeft = tileX - cols / 2;
      int bgTop = tileY - rows / 2;
      int bgOffX;
      // Example: with left column 7 and a step of 3 the offset is -1, so drawing starts at world
      // column 6, a multiple of 3. A view reaching past the left edge starts at world column 0
      // instead.
      if (bgLeft < 0) {
         bgOffX = -bgLeft;
      } else {
         bgOffX = -(bgLeft % bgStepX);
      }

      int bgOffY;
      if (bgTop < 0) {
         bgOffY = -bgTop;
      } else {
         bgOffY = -(bgTop % bgStepY);
      }

      for(int ty = -rows / 2 + bgOffY; ty < rows / 2; ty += bgStepY) {
         for(int tx = -cols / 2 + bgOffX; tx < cols / 2; tx += bgStepX) {
            Draw.drawSprite(g, originX + tx * 24, originY + ty * 21, 54);
         }
      }

      // Rows above the map are filled with the border image, stepping upward from the row just
      // before row 0.
      if (tileY - rows / 2 < 0) {
         for(int ty = 0 - tileY; ty > -rows / 2; ty -= borderStepY) {
            int y = originY + (ty - borderStepY) * 21;

            for(int tx = -cols / 2 + borderOffX; tx < cols / 2; tx += borderStepX) {
               Draw.drawSprite(g, originX + tx * 24, y, 55);
            }
         }
      }

      // Rows from the bottom edge downward get the border image too.
      if (tileY + rows / 2 > this.height) {
         for(int ty = this.height - tileY; ty < tileY + rows / 2; ty += borderStepY) {
            int y = originY + ty * 21;

            for(int tx = -cols / 2 + borderOffX; tx < cols / 2; tx += borderStepX) {
               Draw.drawSprite(g, originX + tx * 24, y, 55);
            }
         }
      }

      int top = tileY - rows / 2;
      int borderOffY;
      if (top < 0) {
         borderOffY = -borderStepY - top % top;
      } else {
         borderOffY = -(top % borderStepY);
      }

      // The left and right margins get border columns; their inner loops step one row at a time
      // rather than by the image height.
      if (tileX - cols / 2 < 0) {
         for(int tx = 0 - tileX; tx > -cols / 2; tx -= borderStepX) {
            int x = originX + (tx - borderStepX) * 24;

            for(int ty = -rows / 2 + borderOffY; ty < rows / 2; ++ty) {
               Draw.drawSprite(g, x, originY + ty * 21, 55);
            }
         }
      }

      if (tileX + cols / 2 > this.width) {
         for(int tx = this.width - tileX; tx < cols / 2; tx += borderStepX) {
            int x = originX + tx * 24;

            for(int ty = -rows / 2 + borderOffY; ty < rows / 2; ++ty) {
               Draw.drawSprite(g, x, originY + ty * 21, 55);
            }
         }
      }

      // When the right edge is in view, one extra column is walked so the last map column is
      // reached.
      int extraCol = tileX + cols / 2 > this.width ? 1 : 0;

      // Both loops start one tile in from the top and left of the view, and a tile is only drawn
      // when its column and row lie inside the map.
      for(int ty = -rows / 2 + 1; ty < rows / 2; ++ty) {
         int y = originY + ty * 21;
         if (tileY + ty >= 0 && tileY + ty < this.height) {
            for(int tx = -cols / 2 + 1; tx < cols / 2 + extraCol; ++tx) {
               int x = originX + tx * 24;
               if (tileX + tx >= 0 && tileX + tx < this.width) {
                  int index = this.linearIndex(tileX + tx, tileY + ty);
                  short tile = this.tiles[index];
                  int sides = tile & 15;
                  // A tile with no quarter bits gets no ground piece, but its entry and overlays
                  // below are still drawn.
                  if (sides != 0) {
                     short type = Game.tileTypes[index];
                     // Type 0 places image 71 on a 12-pixel half-tile grid: one piece for the
                     // upper half and one for the lower, at the tile's left when the left quarter
                     // is set, or at x + 12 when only the right quarter is set.
                     if (type == 0) {
                        if ((sides & 1) != 0) {
                           // The left piece is left out when the tile to the left has the matching
                           // right quarter set.
                           if ((this.tiles[index - 1] & 2) == 0) {
                              Draw.drawSprite(g, x, y + 10, 71, 0, 36);
                           }
                        } else if ((sides & 2) != 0) {
                           Draw.drawSprite(g, x + 12, y + 10, 71, 0, 36);
                        }

                        if ((sides & 4) != 0) {
                           if ((this.tiles[index - 1] & 8) == 0) {
                              Draw.drawSprite(g, x, y + 21, 71, 0, 36);
                           }
                        } else if ((sides & 8) != 0) {
                           Draw.drawSprite(g, x + 12, y + 21, 71, 0, 36);
                        }
                     } else {
                        // Other types pick an image by type range and then a frame within it;
                        // unlisted types fall back to image 54.
                        int image;
                        switch(type) {
                        case 1:
                           image = 55;
                           break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                           image = 52;
                           break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                           image = 53;
                           break;
                        case 256:
                        case 512:
                           image = 72;
                           break;
                        case 768:
                           image = 73;
                           break;
                        default:
                           image = 54;
                        }

                        short frame;
                        switch(type) {
                        case 1: {
                           // Pseudo-random variation picked from the tile position.
                           int hash = (103 * (index % this.width) + 37 * (index / this.width)) % 18;
                           // Example: column 1, row 0 gives 103 % 18 = 13, so frame column 13 % 6
                           // = 1 and row 13 / 6 = 2. The hash ranges over 0..17, covering six
                           // columns by three rows.
                           frame = Draw.frameAt(hash % 6, hash / 6);
                           break;
                        }
                        // Types 2 to 5 cycle through three frame columns by tile index, each type
                        // on its own frame row.
                        case 2:
                           frame = Draw.frameAt(index % 3, 0);
                           break;
                        case 3:
                           frame = Draw.frameAt(index % 3, 3);
                           break;
                        case 4:
                           frame = Draw.frameAt(index % 3, 1);
                           break;
                        case 5:
                           frame = Draw.frameAt(index % 3, 2);
                           break;
                        case 6:
                           frame = 0;
                           break;
                        case 7:
                           frame = 1;
                           break;
                        case 8:
                           frame = 16;
                           break;
                        case 9:
                           frame = 17;
                           break;
                        case 10:
                           frame = 49;
                           break;
                        case 11:
                           frame = 48;
                           break;
                        case 12:
                           frame = 33;
                           break;
                        case 13:
                           frame = 32;
                           break;
                        // Types 256, 512 and 768 take their frame from the tile's column and row
                        // measured from Game.featureX and Game.featureY.
                        case 256:
                           frame = Draw.frameAt(index % this.width - 1 - Game.featureX, 4 - Math.abs(index / this.width - Game.featureY));
                           break;
                        case 512:
                           frame = Draw.frameAt(index % this.width - 1 - Game.featureX, Math.abs(index / this.width - 4 - Game.featureY));
                           break;
                        case 768:
                           frame = Draw.frameAt(index % this.width - Game.featureX, index / this.width - Game.featureY);
                           break;
                        // The fallback hash ranges over 0..7, giving four frame columns by two
                        // rows.
                        default: {
                           int hash = (53 * (index % this.width) + 233 * (index / this.width)) % 8;
                           frame = Draw.frameAt(hash % 4, hash / 4);
                           break;
                        }
                        }

                        Draw.drawFrame(g, x, y, image, frame);
                     }
                  }

                  // Bit 0x20: the tile has an entry.
                  if ((tile & 32) != 0) {
                     // In this class bit 0x20 is set only by obtainEntry together with inserting
                     // an entry, so this lookup is expected to find one.
                     this.findEntry(index).drawMiddle(g, x, y);
                  }

                  // Bit 0x800: overlays lie on the tile; they are sorted by tile index.
                  if ((tile & 2048) != 0 && overlayCursor < this.overlays.size()) {
                     // overlayCursor carries over between tiles: tiles are visited in rising index
                     // order and overlays are sorted the same way, so each frame scans the list
                     // forward once. This loop skips overlays on earlier tiles, such as those left
                     // of the view; the next loop draws every overlay on this tile. Example:
                     // overlays on tiles 5, 5 and 9 give two draws at tile 5, leaving the cursor
                     // at 2.
                     int cursor;
                     for(cursor = overlayCursor; cursor < this.overlays.size(); ++cursor) {
                        Actor overlay = (Actor)this.overlays.elementAt(cursor);
                        if (overlay.tileIndex >= index) {
                           break;
                        }
                     }

                     while(cursor < this.overlays.size()) {
                        Actor overlay = (Actor)this.overlays.elementAt(cursor);
                        if (overlay.tileIndex != index) {
                           break;
                        }

                        overlay.drawMiddle(g, x, y);
                        ++cursor;
                     }

                     overlayCursor = cursor;
                  }
               }
            }
         }
      }

   }

   /**
    * Draws each light whose world position lies inside the view plus one tile on the right and
    * bottom, in lights-list order.
    */
   private final void drawLights(Graphics g, int tileX, int tileY, int cols, int rows, int originX, int originY) {
      int minX = (tileX - cols / 2) * 64;
      int minY = (tileY - rows / 2) * 56;
      int baseX = tileX * 64;
      int baseY = tileY * 56;
      int maxX = (tileX + cols / 2 + 1) * 64;
      int maxY = (tileY + rows / 2 + 1) * 56;
      int size = this.lights.size();

      for(int i = 0; i < size; ++i) {
         Light light = (Light)this.lights.elementAt(i);
         if (minX <= light.x && light.x <= maxX && minY <= light.y && light.y <= maxY) {
            // Light offsets are stretched by 105/100 before the 3/8 scale: a light 100 world
            // pixels right of the centre tile lands 105 * 3 / 8 = 39 screen pixels over, where an
            // actor would land 37.
            int offX = (light.x - baseX) * 105 / 100 * 3 / 8;
            light.drawLight(g, originX + offX, originY + (light.y - baseY) * 105 / 100 * 3 / 8);
         }
      }

   }

   /**
    * Paints the map centred on world point (px, py): ground and entries first, then the actors'
    * bottom layer, their middle layer interleaved with wall runs, their top layer merged with
    * overlays, then effects and lights, each pass painting over the ones before.
    */
   public final void render(Graphics graphics, int px, int py) {
      int tileX = px / 64;
      int tileY = py / 56;
      // Puts the centre point in the middle of the screen: for px 100 the tile is 1 and the point
      // is 36 pixels into it, shifting the grid left by 36 * 3 / 8 = 13 screen pixels.
      int originX = Draw.screenWidth / 2 - px % 64 * 3 / 8;
      int originY = Draw.screenHeight / 2 - py % 56 * 3 / 8;
      // Enough 24-pixel columns to cover the width with a spare tile, rounded up to even so cols /
      // 2 splits evenly: 176 pixels gives 2 + 7 = 9, rounded to 10.
      int cols = 2 + Draw.screenWidth / 24;
      if (cols % 2 == 1) {
         ++cols;
      }

      // Rows follow the same rule with 21-pixel rows; an extended viewport adds one before the
      // rounding to even.
      int rows = 2 + Draw.screenHeight / 21;
      if (Game.viewport.extended) {
         ++rows;
      }

      if (rows % 2 == 1) {
         ++rows;
      }

      this.drawTiles(graphics, tileX, tileY, cols, rows, originX, originY);
      // View bounds in world pixels, reaching one tile past the right and bottom halves; actors
      // and overlays are tested against them.
      int minX = (tileX - cols / 2) * 64;
      int minY = (tileY - rows / 2) * 56;
      int baseX = tileX * 64;
      int baseY = tileY * 56;
      int maxX = (tileX + cols / 2 + 1) * 64;
      int maxY = (tileY + rows / 2 + 1) * 56;

      // Bottom layer of the visible actors.
      int cursor = 0;
      // The binary search start is used only when the view lies clear of the top and left map
      // edges; otherwise the scan starts at the first actor.
      if (tileY - rows / 2 > 0 && tileX - cols / 2 > 0) {
         cursor = this.lowerBoundIndex(minX, minY, 0);
      }

      int size = this.actors.size();
      while(cursor < size) {
         MapActor actor = (MapActor)this.actors.elementAt(cursor);
         ++cursor;
         int ax = actor.x;
         int ay = actor.y;
         if (minX < ax && ax < maxX && minY < ay && ay < maxY) {
            actor.drawBottom(graphics, originX + (ax - baseX) * 3 / 8, originY + (ay - baseY) * 3 / 8);
         } else if (ay > maxY && ax > maxY) {
            break;
         }
      }

      // Middle layer of the actors, interleaved row by row with the wall runs.
      int actorIndex = 0;
      if (tileY - rows / 2 > 0 && tileX - cols / 2 > 0) {
         actorIndex = this.lowerBoundIndex(minX, minY, 0);
      }

      // Walks each map row in view. For the top and then the bottom half-row, it first draws the
      // actors whose y falls in that 28-pixel band and then that band's wall runs, so each band's
      // walls paint over its actors and later bands paint over both.
      for(int ty = -rows / 2; ty < rows / 2; ++ty) {
         if (tileY + ty >= 0) {
            if (tileY + ty >= this.height) {
               break;
            }

            int rowY = originY + ty * 21 + 1;

            for(int half = 0; half < 2; ++half) {
               // Each search resumes from where the previous band stopped, using the key of the
               // view's left edge at the band's top; the inner loop stops at the first actor below
               // the band.
               for(actorIndex = this.lowerBoundIndex((tileX - cols / 2) * 64, (tileY + ty) * 56 + half * 56 / 2, actorIndex); actorIndex < this.actors.size(); ++actorIndex) {
                  MapActor actor = (MapActor)this.actors.elementAt(actorIndex);
                  if (actor.y >= (tileY + ty) * 56 + (half + 1) * 56 / 2) {
                     break;
                  }

                  actor.drawMiddle(graphics, originX + (actor.x - baseX) * 3 / 8, originY + (actor.y - baseY) * 3 / 8);
               }

               // Wall segments are drawn in runs of at most four.
               int run = 0;
               // The column scan starts at the view's left edge, clamped to map column 0.
               int tx = -cols / 2;
               if (tileX + tx < 0) {
                  tx = -tileX;
               } else {
                  int lookBack = (tileX + tx + tileY + ty) % 4 / 2;
                  if (half == 0) {
                     for(int back = -1; back > -lookBack; --back) {
                        short tile = this.tiles[this.linearIndex(tileX + tx + back, tileY + ty)];
                        if ((tile & 2) != 0) {
                           break;
                        }

                        ++run;
                        if ((tile & 1) != 0) {
                           break;
                        }

                        ++run;
                     }
                  } else {
                     for(int back = -1; back > -lookBack; --back) {
                        short tile = this.tiles[this.linearIndex(tileX + tx + back, tileY + ty)];
                        if ((tile & 8) != 0) {
                           break;
                        }

                        ++run;
                        if ((tile & 4) != 0) {
                           break;
                        }

                        ++run;
                     }
                  }

                  // 4 is the longest run. Images 56 to 59 draw runs of 1 to 4.
                  while(run >= 4) {
                     run -= 4;
                  }
               }

               // Each tile has two half slots in this band: the top band reads quarter bits 1 and
               // 2, the bottom band bits 4 and 8. A run counts consecutive slots whose bit is
               // clear, and a flush draws the run so far with image run + 55.
               for(; tx < cols / 2 && tileX + tx < this.width; ++tx) {
                  short tile = this.tiles[this.linearIndex(tileX + tx, tileY + ty)];
                  int carry = 0;
                  int advance = 0;
                  int flush = 0;
                  // Both bits clear extends the run by two. Only the right bit set extends it by
                  // one and ends it at the tile's middle. Only the left bit set ends it at the
                  // tile's left edge and starts a new run of one. Both bits set ends it with
                  // nothing added.
                  if (half == 0) {
                     int bits = tile & 3;
                     if (bits == 0) {
                        run += 2;
                        advance = 2;
                     } else if (bits == 2) {
                        ++run;
                        advance = 1;
                        flush = 1;
                     } else if (bits == 1) {
                        carry = 1;
                        flush = 1;
                     } else if (bits == 3) {
                        flush = 1;
                     }
                  } else {
                     int bits = tile & 12;
                     if (bits == 0) {
                        run += 2;
                        advance = 2;
                     } else if (bits == 8) {
                        ++run;
                        advance = 1;
                        flush = 1;
                     } else if (bits == 4) {
                        carry = 1;
                        flush = 1;
                     } else if (bits == 12) {
                        flush = 1;
                     }
                  }

                  // Runs are capped at four slots: the surplus carries into the next run and
                  // advance is pulled back so the drawn run ends at its fourth slot. Example: run
                  // 3 meets a clear tile and becomes 5, so 4 are drawn ending at slot tx * 2 + 1
                  // and the next run starts at 1.
                  if (run >= 4) {
                     carry = run - 4;
                     run = 4;
                     advance -= carry;
                     flush = 1;
                  }

                  if (flush != 0) {
                     if (run > 0) {
                        // The x is the half slot where the run ends, at 64 / 2 world pixels per
                        // slot, which is 12 screen pixels; the bottom band sits 10 pixels lower.
                        Draw.drawSprite(graphics, originX + ((tx * 2 + advance) * 64) / 2 * 3 / 8, rowY + 10 + (half == 1 ? 10 : 0), run + 55);
                     }

                     run = carry;
                  }

                  // A tile whose column plus row is even closes any run at its right edge, so no
                  // run crosses the right edge of such a tile.
                  if ((tileX + tx + tileY + ty) % 2 == 0) {
                     if (run > 0) {
                        Draw.drawSprite(graphics, originX + ((tx * 2 + 2) * 64) / 2 * 3 / 8, rowY + 10 + (half == 1 ? 10 : 0), run + 55);
                     }

                     run = 0;
                  }
               }

               // A run still open at the end of the row is drawn at the last column reached.
               if (run > 0) {
                  Draw.drawSprite(graphics, originX + (tx * 64) * 3 / 8, rowY + 10 + (half == 1 ? 10 : 0), run + 55);
               }
            }
         }
      }

      // Top layer of the actors, merged with the overlays by depth.
      int topIndex = 0;
      // Overlays are merged into the top-layer actor pass: before each actor, every pending
      // overlay whose y is not greater than the actor's y is drawn first, so the actor paints over
      // it.
      int overlayIndex = 0;
      int nextOverlayY = Integer.MAX_VALUE;
      // When the view touches the top or left edge, nextOverlayY stays at Integer.MAX_VALUE and
      // every overlay is left for the loop after the actors.
      if (tileY - rows / 2 > 0 && tileX - cols / 2 > 0) {
         topIndex = this.lowerBoundIndex(minX, minY, 0);

         for(; overlayIndex < this.overlays.size(); ++overlayIndex) {
            Actor overlay = (Actor)this.overlays.elementAt(overlayIndex);
            if (overlay.y >= minY && overlay.x >= minX) {
               nextOverlayY = overlay.y;
               break;
            }
         }
      }

      int actorCount = this.actors.size();
      while(topIndex < actorCount) {
         MapActor actor = (MapActor)this.actors.elementAt(topIndex);
         ++topIndex;
         int ax = actor.x;
         int ay = actor.y;

         while(ay >= nextOverlayY) {
            Actor overlay = (Actor)this.overlays.elementAt(overlayIndex);
            overlay.drawTop(graphics, originX + (overlay.x - baseX) * 3 / 8, originY + (overlay.y - baseY) * 3 / 8);
            ++overlayIndex;
            if (overlayIndex < this.overlays.size()) {
               nextOverlayY = ((Actor)this.overlays.elementAt(overlayIndex)).y;
            } else {
               nextOverlayY = Integer.MAX_VALUE;
            }
         }

         if (minX < ax && ax < maxX && minY < ay && ay < maxY) {
            actor.drawTop(graphics, originX + (ax - baseX) * 3 / 8, originY + (ay - baseY) * 3 / 8);
         } else if (ay > maxY && ax > maxY) {
            break;
         }
      }

      // Overlays not yet drawn are painted in list order until one lies below maxY; those outside
      // the view's left, right or top bounds are skipped.
      for(; overlayIndex < this.overlays.size(); ++overlayIndex) {
         Actor overlay = (Actor)this.overlays.elementAt(overlayIndex);
         if (overlay.y > maxY) {
            break;
         }

         if (minY <= overlay.y && minX <= overlay.x && overlay.x <= maxX) {
            overlay.drawTop(graphics, originX + (overlay.x - baseX) * 3 / 8, originY + (overlay.y - baseY) * 3 / 8);
         }
      }

      // Walking backwards lets removeElementAt drop an invisible effect without shifting the ones
      // still to be visited. Effects are not given an origin, so they place themselves.
      for(int i = this.effects.size() - 1; i >= 0; --i) {
         Drawable effect = (Drawable)this.effects.elementAt(i);
         if (effect.isVisible()) {
            effect.draw(graphics);
         } else {
            this.effects.removeElementAt(i);
         }
      }

      // Lights go last, over everything else.
      this.drawLights(graphics, tileX, tileY, cols, rows, originX, originY);
   }

   /**
    * The actor joins actors or overlays only when flushAdds runs, as it does inside commitChanges.
    */
   public final void queueAdd(Actor actor) {
      this.pendingAdds.addElement(actor);
   }

   /**
    * Applies queued additions, newest first. A MapActor is prepared, keyed and inserted at the
    * lowerBoundIndex position, or appended when that position is past the end or is the last slot
    * holding a smaller key; setting dirty lets sortActors correct any misplacement. A Light also
    * goes into lights before the first larger key, so equal keys keep arrival order.
    */
   final void flushAdds() {
      for(int i = this.pendingAdds.size() - 1; i >= 0; --i) {
         Actor actor = (Actor)this.pendingAdds.elementAt(i);
         if (actor instanceof MapActor) {
            MapActor mapActor = (MapActor)actor;
            mapActor.prepare();
            this.updateSortKey(mapActor);
            int position = this.lowerBoundIndex(mapActor.x, mapActor.y, 0);
            if (position < this.actors.size() && (position != this.actors.size() - 1 || ((MapActor)this.actors.elementAt(position)).sortKey >= mapActor.sortKey)) {
               this.actors.insertElementAt(mapActor, position);
            } else {
               this.actors.addElement(mapActor);
            }

            if (mapActor instanceof Light) {
               Light light = (Light)mapActor;
               int key = light.sortKey;

               int j;
               for(j = 0; j < this.lights.size(); ++j) {
                  if (((Light)this.lights.elementAt(j)).sortKey > key) {
                     this.lights.insertElementAt(light, j);
                     break;
                  }
               }

               if (j == this.lights.size()) {
                  this.lights.addElement(light);
               }
            }

            this.dirty = true;
         } else {
            // Overlays already listed are skipped, and an overlay with tileIndex -1 is not added
            // at all. Others go after any with an equal or smaller tileIndex, and their tile gets
            // bit 0x800 and all four quarter bits.
            if (this.overlays.contains(actor)) {
               continue;
            }

            int size = this.overlays.size();
            int tileIndex = actor.tileIndex;
            if (tileIndex != -1) {
               int j;
               for(j = 0; j < size && ((Actor)this.overlays.elementAt(j)).tileIndex <= tileIndex; ++j) {
               }

               if (j < size) {
                  this.overlays.insertElementAt(actor, j);
               } else {
                  this.overlays.addElement(actor);
               }

               // Setting every quarter bit also brings movementCost of that tile down to 0.
               this.tiles[tileIndex] |= 2048;
               this.tiles[tileIndex] |= 15;
            }
         }
      }

      this.pendingAdds.removeAllElements();
   }

   public final void queueRemove(Actor actor) {
      this.pendingRemovals.addElement(actor);
   }

   /**
    * Applies removals, then queued additions, then sorts if dirty. Because removals run first, an
    * actor queued for both removal and addition in the same step ends up listed.
    */
   public final void commitChanges() {
      int size = this.pendingRemovals.size();

      for(int i = 0; i < size; ++i) {
         Actor actor = (Actor)this.pendingRemovals.elementAt(i);
         if (actor instanceof MapActor) {
            this.actors.removeElement(actor);
            if (actor instanceof Light) {
               this.lights.removeElement(actor);
            }
         } else {
            this.overlays.removeElement(actor);
         }
      }

      this.pendingRemovals.removeAllElements();
      this.flushAdds();
      if (this.dirty) {
         this.sortActors();
      }

   }

   /**
    * An effect already listed is ignored; render removes it again once it is no longer visible.
    */
   public final void addEffect(Drawable effect) {
      if (!this.effects.contains(effect)) {
         this.effects.addElement(effect);
      }

   }

   /**
    * The marker is listed in markers at once but reaches actors or overlays only at the next
    * commitChanges.
    */
   public final void addMarker(Marker marker) {
      this.queueAdd(marker);
      this.markers.addElement(marker);
   }

   /**
    * Lower is better: squared distance plus a bias by class. Example: a GroundActor 10 right and
    * 20 down scores -4096 + 500 = -3596 and beats a plain actor at (1, 1), which scores 2.
    * FixedActor targets start at Integer.MIN_VALUE, and adding a non-negative square to it cannot
    * overflow.
    */
   private int priorityOf(int dx, int dy, MapActor actor) {
      int priority;
      if (actor instanceof FixedActor) {
         priority = Integer.MIN_VALUE;
      } else if (actor instanceof GroundActor || actor instanceof AirActor) {
         priority = -4096;
         if (this.preferSpecial) {
            priority = Integer.MIN_VALUE;
         }
      } else {
         priority = 0;
      }

      return priority + dx * dx + dy * dy;
   }

   /**
    * Picks the selectable actor to the side of (px, py). The x window spans from the player's
    * half-width on one side to px + reach: px 500, player width 40 and reach -100 give 400 to 520.
    * A candidate also needs a larger horizontal than vertical offset, or must lie within 48 by 42
    * pixels of the point; the lowest priorityOf wins, and with a strict comparison over a backward
    * scan, ties go to the actor later in the list.
    */
   public final MapActor findActorNear(int px, int py, int reach) {
      int min = Math.min(px - Game.player.width / 2, px + reach);
      int max = Math.max(px + Game.player.width / 2, px + reach);
      MapActor best = null;
      int bestPriority = Integer.MAX_VALUE;

      for(int i = this.actors.size() - 1; i >= 0; --i) {
         MapActor actor = (MapActor)this.actors.elementAt(i);
         if (actor.isSelectable()) {
            // The point compared is half the actor's size back from its x and y.
            int centerX = actor.x - actor.width / 2;
            int centerY = actor.y - actor.height / 2;
            if (min < centerX && centerX < max) {
               int dx = centerX - px;
               int dy = centerY - py;
               int priority;
               if ((Math.abs(dx) > Math.abs(dy) || Math.abs(dx) < 48 && Math.abs(dy) < 42) && (priority = this.priorityOf(dx, dy, actor)) < bestPriority) {
                  bestPriority = priority;
                  best = actor;
               }
            }
         }
      }

      return best;
   }

   /**
    * Vertical counterpart of findActorNear: the window uses the player's height and py + reach,
    * and a candidate needs a larger vertical than horizontal offset or must lie within the same 48
    * by 42 box.
    */
   public final MapActor findActorNearVertical(int px, int py, int reach) {
      int min = Math.min(py - Game.player.height / 2, py + reach);
      int max = Math.max(py + Game.player.height / 2, py + reach);
      MapActor best = null;
      int bestPriority = Integer.MAX_VALUE;

      for(int i = this.actors.size() - 1; i >= 0; --i) {
         MapActor actor = (MapActor)this.actors.elementAt(i);
         if (actor.isSelectable()) {
            int centerX = actor.x - actor.width / 2;
            int centerY = actor.y - actor.height / 2;
            if (min < centerY && centerY < max) {
               int dx = centerX - px;
               int dy = centerY - py;
               int priority;
               if ((Math.abs(dx) < Math.abs(dy) || Math.abs(dx) < 48 && Math.abs(dy) < 42) && (priority = this.priorityOf(dx, dy, actor)) < bestPriority) {
                  bestPriority = priority;
                  best = actor;
               }
            }
         }
      }

      return best;
   }

   // Bit 0x1000 blocks this kind of movement; the corner tiles are checked too.
   public final int moveActor(MapActor actor, int x, int y) {
      // (x, y) is the actor's far corner, so x - width and y - height are its near edges; the box
      // must start at least one tile in from the left and top and end within the map, or the
      // result is -1.
      if (x - actor.width >= 64 && x <= this.width * 64 && y - actor.height >= 56 && y <= this.height * 56) {
         int oldIndex = actor.tileIndex;
         // The new tile is the one under the centre of the box.
         int newIndex = this.tileIndexAt(x - actor.width / 2, y - actor.height / 2);
         int left = (x - actor.width) / 64;
         int right = x / 64;
         int top = (y - actor.height) / 56;
         int bottom = y / 56;
         // When the box spans more than one tile, any of its four corner tiles carrying 0x1000
         // blocks the move; when it sits in one tile, the centre check below covers it.
         if (left == right && top == bottom || left < 0 || right >= this.width || top < 0 || bottom >= this.height
               || (0 | ((this.tiles[left + top * this.width] & 4096) != 0 ? 1 : 0) | ((this.tiles[right + top * this.width] & 4096) != 0 ? 1 : 0)
               | ((this.tiles[left + bottom * this.width] & 4096) != 0 ? 1 : 0) | ((this.tiles[right + bottom * this.width] & 4096) != 0 ? 1 : 0)) == 0) {
            // If the centre is still on the actor's recorded tile, that index is returned at once
            // and x and y stay as they were; a move onto another tile stores the position,
            // refreshes the sort key and sets dirty. The actor's tileIndex is not changed here.
            if (oldIndex == newIndex) {
               return newIndex;
            } else if (newIndex != -1 && newIndex >= 0 && newIndex < this.tiles.length) {
               if (newIndex != -1 && (this.tiles[newIndex] & 4096) != 0) {
                  return -1;
               } else {
                  actor.x = x;
                  actor.y = y;
                  this.updateSortKey(actor);
                  this.dirty = true;
                  return newIndex;
               }
            } else {
               return -1;
            }
         } else {
            return -1;
         }
      } else {
         return -1;
      }
   }

   // Bit 0x2000 blocks this kind of movement.
   public final int moveActorSetLights(MapActor actor, int x, int y) {
      // Same rules as moveActor, except that only the centre tile is tested, against 0x2000, and a
      // successful move also sets lightsDirty so the lights list is reordered.
      if (x - actor.width >= 64 && x <= this.width * 64 && y - actor.height >= 56 && y <= this.height * 56) {
         int oldIndex = actor.tileIndex;
         int newIndex = this.tileIndexAt(x - actor.width / 2, y - actor.height / 2);
         if (oldIndex == newIndex) {
            return newIndex;
         } else if (newIndex != -1 && newIndex >= 0 && newIndex < this.tiles.length) {
            if (newIndex != -1 && (this.tiles[newIndex] & 8192) != 0) {
               return -1;
            } else {
               actor.x = x;
               actor.y = y;
               this.updateSortKey(actor);
               this.lightsDirty = this.dirty = true;
               return newIndex;
            }
         } else {
            return -1;
         }
      } else {
         return -1;
      }
   }

   /**
    * Calls update on each actor counted on entry, then resorts when dirty is set.
    */
   public final void updateActors() {
      int size = this.actors.size();

      for(int i = 0; i < size; ++i) {
         ((MapActor)this.actors.elementAt(i)).update();
      }

      if (this.dirty) {
         this.sortActors();
      }

   }

   /**
    * The key weights y by width * 56 and adds x. Example on a 10-wide map: x 100, y 3 gives 100 +
    * 3 * 560 = 1780.
    */
   private final void updateSortKey(MapActor actor) {
      actor.sortKey = actor.x + actor.y * this.width * 56;
   }

   // Insertion sort by sort key; the lights are only resorted after a light move.
   public final void sortActors() {
      // Recomputes each actor's key, then insertion-sorts: lastKey holds the largest key seen so
      // far, and an actor below it is shifted back past every larger key. A list already in order
      // costs a single pass.
      int size = this.actors.size();
      int lastKey = -1;

      for(int i = 0; i < size; ++i) {
         MapActor actor = (MapActor)this.actors.elementAt(i);
         this.updateSortKey(actor);
         if (lastKey > actor.sortKey) {
            int j = i - 1;

            MapActor previous;
            while(j >= 0 && (previous = (MapActor)this.actors.elementAt(j)).sortKey > actor.sortKey) {
               this.actors.setElementAt(previous, j + 1);
               --j;
            }

            this.actors.setElementAt(actor, j + 1);
         } else {
            lastKey = actor.sortKey;
         }
      }

      // The loop above has already refreshed the keys of lights added through flushAdds, since
      // each of them is also in actors.
      if (this.lightsDirty) {
         int lastLightKey = -1;

         for(int i = 0; i < this.lights.size(); ++i) {
            Light light = (Light)this.lights.elementAt(i);
            if (lastLightKey > light.sortKey) {
               int j = i - 1;

               Light previous;
               while(j >= 0 && (previous = (Light)this.lights.elementAt(j)).sortKey > light.sortKey) {
                  this.lights.setElementAt(previous, j + 1);
                  --j;
               }

               this.lights.setElementAt(light, j + 1);
            } else {
               lastLightKey = light.sortKey;
            }
         }
      }

      this.dirty = false;
   }

   /**
    * Finds a starting position in actors for the key of point (x, y), searching only from
    * startIndex on. A start at or past the end returns size, so an empty list gives 0; a negative
    * start gives 0; and a key larger than the one at startIndex returns startIndex without
    * searching.
    */
   public final int lowerBoundIndex(int x, int y, int startIndex) {
      int key = x + y * this.width * 56;
      int size = this.actors.size();
      if (startIndex >= size) {
         return size;
      } else if (startIndex < 0) {
         return 0;
      } else if (key > ((MapActor)this.actors.elementAt(startIndex)).sortKey) {
         return startIndex;
      } else {
         int low = startIndex;
         int mid = low;

         int half;
         // The same halving search as findEntry, stopping early on an exact key match.
         for(int span = size - startIndex; span >= 0; span = half) {
            half = span / 2;
            mid = low + half;
            int midKey = ((MapActor)this.actors.elementAt(mid)).sortKey;
            if (midKey == key) {
               break;
            }

            if (key > midKey) {
               low = mid + span % 2;
               if (low + half >= size) {
                  half = size - low - 1;
               }
            }

            if (span <= 0) {
               break;
            }
         }

         // After the search, mid steps back one place when the actor before it has a smaller key,
         // but not below startIndex; otherwise it is capped at size - 1.
         return mid > 0 && ((MapActor)this.actors.elementAt(mid - 1)).sortKey < key ? Math.max(startIndex, mid - 1) : Math.min(mid, size - 1);
      }
   }

   // Bit 0x40 marks a locked tile.
   public final boolean tryLock(int tileIndex) {
      // Returns true only when this call set bit 0x40: an already locked tile or index -1 gives
      // false, so a second tryLock on a tile fails until unlock.
      if (tileIndex == -1) {
         return false;
      } else if ((this.tiles[tileIndex] & 64) != 0) {
         return false;
      } else {
         this.tiles[tileIndex] |= 64;
         return true;
      }
   }

   /**
    * Clears the lock no matter who set it; index -1 is ignored.
    */
   public final void unlock(int tileIndex) {
      if (tileIndex == -1) {
         return;
      }

      this.tiles[tileIndex] &= ~64;
   }
}
