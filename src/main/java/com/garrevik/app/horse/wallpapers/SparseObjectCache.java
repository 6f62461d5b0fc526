package com.garrevik.app.horse.wallpapers;

import java.util.Arrays;

/**
 * Holds elements by index below limit. In full mode every index has its own slot and positions is
 * null. In sparse mode an index uses slot index % elements.length, and positions records which
 * index holds each slot, with -1 for empty.
 */
public abstract class SparseObjectCache<E> 
{
    private int blockSize;
    private int minCapacity;
    private E[] elements;
    private int[] positions;
    private int limit;

    protected SparseObjectCache(int blockSize, int minCapacity)
    {
        this.blockSize = blockSize;
        this.minCapacity = minCapacity;
    }

    protected abstract E createElement();

    public final void ensureCapacity(int capacity, int limit) 
    {
        if (this.elements != null && capacity > this.elements.length) 
        {
            // Current array size is less than the requested capacity, so we must replace the existing array with a larger one

            // Increase capacity to a multiple of the block size
            capacity = this.blockSize * (1 + capacity / this.blockSize);

            if (this.positions != null) 
            {
                // List is sparsely populated, so resize elements and locations
                if (this.elements == null || this.elements.length < this.positions.length)
                    throw new IllegalStateException("positions.length > elements.length");

                // Create new arrays to replace the current ones
                E[] resizedElements = newArray(capacity);
                int[] resizedPositions = new int[capacity];
                Arrays.fill(resizedPositions, -1);

                for (int i = 0; i < this.positions.length; i++) 
                {
                    int modwrap = this.positions[i];
                    if (modwrap != -1) 
                    {
                        // The referenced position is in use, so relocate it
                        modwrap = modwrap % capacity;
                        resizedElements[modwrap] = this.elements[i];
                        resizedPositions[modwrap] = this.positions[i];
                    } 
                    else if (this.elements[i] != null) 
                    {
                        // Recycle orphaned item (because its no longer referenced in resized locations array)
                        recycleElement(this.elements[i]);
                    }
                }

                this.elements = resizedElements;
                this.positions = resizedPositions;
            } 
            else if (this.elements != null) 
            {
                // Full array, copy it into a larger one
                E[] resizedElements = newArray(capacity);
                System.arraycopy(this.elements, 0, resizedElements, 0, this.elements.length);
                this.elements = resizedElements;
            }
        }

        if (this.elements == null) 
        {
            // Initialize the elements array
            if (limit <= Math.max(capacity, this.minCapacity)) 
            {
                // Simple full array
                this.elements = newArray(Math.max(limit, capacity));
                this.positions = null;
            } 
            else 
            {
                // Sparse array
                capacity = Math.max(capacity, this.blockSize);
                this.elements = newArray(capacity);
                this.positions = new int[capacity];
                Arrays.fill(this.positions, -1);
            }
        }

        this.limit = limit;
    }

    protected abstract void recycleElement(E element);

    protected abstract E[] newArray(int length);

    /**
     * Makes sure the slot for index holds an element, growing storage first, and returns that
     * element.
     */
    public final E get(int index) 
    {
        int capacity = this.elements != null ? this.elements.length : this.blockSize;
        ensureCapacity(capacity, this.limit);

        if (this.elements != null) 
        {
            // Full mode: the array covers every index below limit, so index must be below
            // elements.length.
            if (this.elements.length >= this.limit) 
            {
                // Use full array mode
                if (this.elements[index] == null)
                    this.elements[index] = createElement();
                return this.elements[index];
            } 
            else 
            {
                // Use sparse array mode
                capacity = index % this.elements.length;
                if (this.elements[capacity] != null) 
                {
                    if (this.positions == null || this.positions[capacity] != index) 
                    {
                        // The slot holds an element for another position, so recycle it
                        recycleElement(this.elements[capacity]);
                    }
                } 
                else 
                {
                    this.elements[capacity] = createElement();
                }
                if (this.positions != null)
                    this.positions[capacity] = index;
                return this.elements[capacity];
            }
        }
        
        return null;
    }
}
